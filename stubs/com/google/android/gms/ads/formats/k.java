// Stand-in for AdMob's UnifiedNativeAd (Google Mobile Ads SDK, not served here): an ad with empty
// assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class k {
    /** Destroys the ad. */
    public void a() {
    }

    /** Body text. */
    public String c() {
        return null;
    }

    /** Call-to-action text. */
    public String d() {
        return null;
    }

    /** Headline. */
    public String e() {
        return null;
    }

    /** Icon. */
    public b_2 f() {
        return null;
    }

    /** Callback for a loaded ad. */
    public interface a_2 {
        void u(k nativeAd);
    }

    /** An image asset. */
    public abstract static class b_2 {
        public abstract Drawable a();
    }
}
