// Stand-in for AdMob's AdSize (Google Mobile Ads SDK, not served here): a size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
