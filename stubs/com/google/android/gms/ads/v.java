// Stand-in for AdMob's VideoOptions (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public final class v {
    private final boolean startMuted;

    private v(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class a_2 {
        private boolean startMuted = true;

        /** Sets whether videos start muted. */
        public a_2 b(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public v a() {
            return new v(startMuted);
        }
    }
}
