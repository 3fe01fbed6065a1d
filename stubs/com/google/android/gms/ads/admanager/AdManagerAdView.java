// Stand-in for AdMob's AdManagerAdView, a banner view (Google Mobile Ads SDK, not served here): shows
// nothing and reports loaded to its listener after a load.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdManagerAdView extends FrameLayout {
    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Destroys the view's ad. */
    public void destroy() {
    }

    /** Pauses the view's ad. */
    public void pause() {
    }

    /** Resumes the view's ad. */
    public void resume() {
    }
}
