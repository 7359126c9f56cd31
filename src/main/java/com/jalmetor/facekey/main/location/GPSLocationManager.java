/*
 * Holds one LocationManager for the whole process, created lazily on the first request.
 */
package com.jalmetor.facekey.main.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Shared holder of the system LocationManager.
 */
public class GPSLocationManager {
    private static GPSLocationManager instance;
    private final LocationManager locationManager;

    private GPSLocationManager(Context context) {
        // Uses the application context, so the shared instance keeps no reference to an activity.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized, so concurrent first calls create a single instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized GPSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager(context);
        }
        return instance;
    }
}
