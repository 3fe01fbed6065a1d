// Stand-in for AdMob's RequestConfiguration (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
