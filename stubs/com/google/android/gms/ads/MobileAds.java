// Stand-in for AdMob's MobileAds (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initializes the SDK; the stand-in has nothing to set up. */
    public static void initialize(Context context) {
    }

    /** Sets the request configuration; the stand-in requests nothing. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
