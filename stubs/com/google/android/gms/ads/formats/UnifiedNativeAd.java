// Stand-in for AdMob's UnifiedNativeAd (Google Mobile Ads SDK, not served here): an ad with empty
// assets.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    /** Destroys the ad. */
    public void destroy() {
    }

    /** Body text. */
    public String getBody() {
        return null;
    }

    /** Call-to-action text. */
    public String getCallToAction() {
        return null;
    }

    /** Headline. */
    public String getHeadline() {
        return null;
    }

    /** Icon. */
    public NativeAd.Image getIcon() {
        return null;
    }

    /** Callback for a loaded ad. */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
