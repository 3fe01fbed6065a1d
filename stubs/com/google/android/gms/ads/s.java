// Stand-in for AdMob's RequestConfiguration (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public class s {
    private s() {
    }

    public static class a_2 {
        public s a() {
            return new s();
        }
    }
}
