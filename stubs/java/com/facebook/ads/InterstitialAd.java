// Stand-in for Facebook's interstitial ad, which is not served here: it loads nothing and shows nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean show() {
        return false;
    }
}
