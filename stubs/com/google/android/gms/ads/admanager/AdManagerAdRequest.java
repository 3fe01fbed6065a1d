// Stand-in for AdMob's AdManagerAdRequest (Google Mobile Ads SDK, not served here), which AdConfig
// builds with defaults.
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
