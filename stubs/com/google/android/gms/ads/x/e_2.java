// Stand-in for AdMob's banner view (Google Mobile Ads SDK, not served here): shows nothing and
// reports loaded to its listener after a load.
package com.google.android.gms.ads.x;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.c_2;

public class e_2 extends FrameLayout {
    private c_2 adListener;

    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad. */
    public void b(com.google.android.gms.ads.e_2 request) {
        if (adListener != null) {
            adListener.O();
        }
    }

    /** Destroys the view's ad. */
    public void a() {
    }

    /** Pauses the view's ad. */
    public void c() {
    }

    /** Resumes the view's ad. */
    public void d() {
    }
}
