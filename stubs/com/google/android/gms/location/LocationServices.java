// Stand-in for Play services' LocationServices (not served here).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    /** The fused location client. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
