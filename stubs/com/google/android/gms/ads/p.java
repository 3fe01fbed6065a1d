// Stand-in for AdMob's MobileAds (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class p {
    private static s requestConfiguration;

    /** Initializes the SDK; the stand-in has nothing to set up. */
    public static void a(Context context) {
    }

    /** Sets the request configuration. */
    public static void c(s configuration) {
        requestConfiguration = configuration;
    }
}
