/*
 * Keeps ad state in static fields shared across screens: loadFacebookInterstitial creates a
 * Facebook interstitial for a placement and starts loading it, and showAdmobBanner adds a native
 * express ad view to a layout and requests an ad for it.
 */
package videomedia.videotomp3;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ads the screens show, and the backend's items (maps holding AppListFragment.accountLinkKey).
 */
public class AdsHelper {

    public static String facebookInterstitialId = "videotomp3_interstitial";
    /**
     * Null until the first loadFacebookInterstitial call, and replaced by a new ad on each later
     * call.
     */
    public static InterstitialAd facebookInterstitial;
    /**
     * AppListFragment clears this list and then adds one map per backend item each time its list
     * loads.
     */
    public static ArrayList<HashMap<String, String>> frameItems = new ArrayList<HashMap<String, String>>();

    public static void loadFacebookInterstitial(Activity activity, String placementId) {
        facebookInterstitial = new InterstitialAd(activity, placementId);
        facebookInterstitial.loadAd();
    }

    public static void showAdmobBanner(Activity activity, RelativeLayout layout) {
        NativeExpressAdView adView = new NativeExpressAdView(activity);
        layout.addView(adView);
        // The request is built from a default AdRequest.Builder, with no extra settings, after the
        // view is already in the layout.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
