// Stand-in for AdMob's VideoOptions (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public final class v {
    private v() {
    }

    public static final class a_2 {
        /** Sets whether videos start muted; the stand-in plays no video. */
        public a_2 b(boolean startMuted) {
            return this;
        }

        public v a() {
            return new v();
        }
    }
}
