// Stand-in for Play services' LocationServices (not served here).
package com.google.android.gms.location;

import android.content.Context;

public class b_2 {
    /** The fused location client. */
    public static a_2 a(Context context) {
        return new a_2(context);
    }
}
