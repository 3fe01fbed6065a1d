// Stand-in for AdMob's NativeAdOptions (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }

        /** Sets the AdChoices corner; the stand-in shows no AdChoices. */
        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            return this;
        }

        /** Sets the video options; the stand-in plays no video. */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }
    }
}
