// Stand-in for the Google Mobile Ads listener (see InterstitialAd): the stand-in never calls it.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is offered here; the real AdListener also has failure, open and close callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
