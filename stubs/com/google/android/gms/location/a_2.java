// Stand-in for Play services' FusedLocationProviderClient (not served here): hands on to
// LocationManager's last known location, GPS first, else network.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import c.b.b.b.g.Task;

public class a_2 {
    private final Context context;

    a_2(Context context) {
        this.context = context;
    }

    /** The last known location. */
    public Task<Location> k() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return new Task<>(location);
    }
}
