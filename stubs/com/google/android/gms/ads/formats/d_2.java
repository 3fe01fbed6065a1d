// Stand-in for AdMob's NativeAdOptions (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.v;

public final class d_2 {
    private final v videoOptions;
    private final int adChoicesPlacement;

    private d_2(v videoOptions, int adChoicesPlacement) {
        this.videoOptions = videoOptions;
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static final class a_2 {
        private v videoOptions;
        private int adChoicesPlacement = 1;

        public d_2 a() {
            return new d_2(videoOptions, adChoicesPlacement);
        }

        /** Sets the AdChoices corner. */
        public a_2 b(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        /** Sets the video options. */
        public a_2 h(v videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}
