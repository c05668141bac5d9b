/*
 * Picks the newest last-known fix from the providers that are currently enabled, comparing fix
 * times.
 */
package com.valdelix.baselibrary.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {
    private final LocationManager mLocationManager;

    public LocationUtils(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest fix among the enabled providers, or null. Throws SecurityException without the
     * location permission.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        Location best = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Only a strictly newer time replaces the best, so on a tie the provider listed first
            // wins; providers with no fix are skipped, and no fix at all gives null.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
