// Stand-in for the Facebook Audience Network banner. Ad services are not rebuilt here: this view
// stays empty (it takes no room) and no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The placement id and size are dropped here, whereas the real AdView requests a banner of
     * that size for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
