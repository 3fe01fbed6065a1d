// Stand-in for AdMob's NativeAdOptions (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.v;

public final class d_2 {
    private d_2() {
    }

    public static final class a_2 {
        public d_2 a() {
            return new d_2();
        }

        /** Sets the AdChoices corner; the stand-in shows no AdChoices. */
        public a_2 b(int adChoicesPlacement) {
            return this;
        }

        /** Sets the video options; the stand-in plays no video. */
        public a_2 h(v videoOptions) {
            return this;
        }
    }
}
