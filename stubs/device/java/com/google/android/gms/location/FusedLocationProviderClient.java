/*
 * Stand-in for Google Play services' fused location provider, which needs the Play services app
 * that the JVM host lacks. It answers getLastLocation() with the phone's last known network
 * position from its LocationManager, which a test sets. It comes before the real client on the
 * test class path; LocationServices.getFusedLocationProviderClient makes it as it does the real one.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    public FusedLocationProviderClient(Activity activity) {
        this.context = activity;
    }

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The task is already complete when returned, where Play services completes its task
        // later.
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }
}
