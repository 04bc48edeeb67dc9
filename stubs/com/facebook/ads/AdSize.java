// Stand-in for the Facebook Audience Network banner sizes (see AdView): only the size called.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
