/*
 * Loads one native ad at a time into a FrameLayout of the hosting activity, and picks one of three
 * ad layouts from that container's height in dp. The constructor reads the container and its
 * layout params, so the activity's content view must already be set. It also builds the request
 * objects that every later loadAd call reuses. Each loaded ad goes through the loader callback,
 * which destroys the previous ad, inflates the chosen layout, binds the assets in
 * populateNativeAdView and replaces the container's children with the result.
 */
package com.pridatia.cameraselfie;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

class AdConfig {

    private final static String AD_BANNER_1 = "ca-app-pub-0000000000000000/0000000000";
    private Activity activity;
    private FrameLayout adContainer;
    /**
     * Ad currently on screen; null until the first load, and replaced in the loader callback,
     * which destroys the old one first.
     */
    private UnifiedNativeAd nativeAd;
    private int layoutResId;
    private String adUnitId;
    AdRequest adRequest;
    AdManagerAdRequest adManagerAdRequest;

    AdConfig(Context context, int templateResId) {
        // The context has to be an Activity: the cast fails otherwise, and the activity is needed
        // for findViewById and for later inflation.
        activity = (Activity) context;
        adContainer = activity.findViewById(templateResId);
        // Pixel height divided by density gives dp: 300 px at density 2.0 is 150 dp, which lands
        // in the middle band and picks the 360x135 layout. MATCH_PARENT or WRAP_CONTENT heights
        // are negative and fall into the smallest band.
        int adHeight = (int)(adContainer.getLayoutParams().height / activity.getResources().getDisplayMetrics().density);
        if (adHeight < 131) {
            layoutResId = R.layout.ad_unified_360x100;
            adUnitId = AD_BANNER_1;
        } else if (adHeight < 256) {
            layoutResId = R.layout.ad_unified_360x135;
            adUnitId = AD_BANNER_1;
        } else {
            layoutResId = R.layout.ad_unified_360x260;
            adUnitId = AD_BANNER_1;
        }
        // Requests are built once here and reused by every loadAd call.
        buildAdRequest();
    }

    static void initialize(Context context) {
        MobileAds.initialize(context);
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
    }

    /**
     * Registers every asset view with the ad view before filling any of them, then fills or hides
     * body, call to action and icon according to whether the ad carries them.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check the UnifiedNativeAd before trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the view's space so the layout does not shift, unlike the GONE used
            // for a missing icon.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Without an icon, the icon slot collapses and, for this ad unit, the media view is made
        // visible in its place; with an icon, the drawable is shown only for other ad units.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
            if (adUnitId.equals(AD_BANNER_1) && mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adUnitId.equals(AD_BANNER_1)) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void buildAdRequest() {
        adRequest = new AdRequest.Builder().build();
        adManagerAdRequest = new AdManagerAdRequest.Builder().build();
    }

    void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    void loadAd() {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Releasing the previous ad before storing the new one means this instance holds
                // at most one loaded ad.
                destroyNativeAd();
                AdConfig.this.nativeAd = nativeAd;
                // Inflated with no parent, so the container assigns its default layout params on
                // addView.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(layoutResId, null);
                populateNativeAdView(nativeAd, adView);
                // Clearing first means a reload replaces the shown ad instead of stacking a second
                // one.
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video ads start muted, and the AdChoices icon is placed at the top right.
        videoOptionsBuilder.setStartMuted(true);
        nativeAdOptionsBuilder.setVideoOptions(videoOptionsBuilder.build());
        nativeAdOptionsBuilder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT);
        builder.withNativeAdOptions(nativeAdOptionsBuilder.build());

        AdLoader adLoader = builder.build();
        // Any throwable from the request is swallowed, leaving whatever the container already
        // shows.
        try {
            adLoader.loadAd(adRequest);
        } catch (Throwable t) {
            // load failures are ignored
        }
    }

}
