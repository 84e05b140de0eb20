/*
 * Stand-in for Google Play services' SettingsClient, which can't be had here: the location settings
 * are adequate when the device's GPS provider is on; otherwise the check fails with status 6
 * (RESOLUTION_REQUIRED), resolved in the system's location settings.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private static final int RESOLUTION_REQUIRED = 6;
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * This ignores the request and looks only at GPS, while the library weighs the requested
     * priorities and answers asynchronously.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new Task<>(new LocationSettingsResponse(), null);
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        return new Task<>(null, new ResolvableApiException(RESOLUTION_REQUIRED, settings));
    }
}
