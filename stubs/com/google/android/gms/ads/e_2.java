// Stand-in for AdMob's AdRequest (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public class e_2 {
    private e_2() {
    }

    public static class a_2 {
        /** Builds the request. */
        public e_2 d() {
            return new e_2();
        }
    }
}
