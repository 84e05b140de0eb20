/*
 * Stand-in for Google Play services' LocationRequest. The stand-in settings check looks at the
 * GPS provider alone, so the priority is not kept.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public LocationRequest setPriority(int priority) {
        // The priority is dropped, unlike the library, which keeps it.
        return this;
    }
}
