/* Stand-in for Google Play services' LocationSettingsResponse: the location settings are adequate. */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
