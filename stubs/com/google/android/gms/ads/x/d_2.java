// Stand-in for an AdMob options object (Google Mobile Ads SDK, not served here) that AdConfig builds
// with defaults.
package com.google.android.gms.ads.x;

public final class d_2 {
    private d_2() {
    }

    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
