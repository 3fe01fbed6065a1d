// Stand-in for AdMob's AdLoader (Google Mobile Ads SDK, not served here): a load hands the
// native-ad callback one ad with empty assets.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.k;

public class d_2 {
    private final k.a_2 nativeAdListener;

    private d_2(k.a_2 nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /** Loads an ad. */
    public void a(e_2 request) {
        if (nativeAdListener != null) {
            nativeAdListener.u(new k());
        }
    }

    public static class a_2 {
        private k.a_2 nativeAdListener;
        private com.google.android.gms.ads.formats.d_2 nativeAdOptions;

        public a_2(Context context, String adUnitId) {
        }

        public d_2 a() {
            return new d_2(nativeAdListener);
        }

        /** Sets the callback for a loaded unified native ad. */
        public a_2 e(k.a_2 listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /** Sets the native ad options. */
        public a_2 g(com.google.android.gms.ads.formats.d_2 options) {
            this.nativeAdOptions = options;
            return this;
        }
    }
}
