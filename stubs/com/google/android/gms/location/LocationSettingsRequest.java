/*
 * Stand-in for Google Play services' LocationSettingsRequest. The stand-in settings check looks at
 * the GPS provider alone, so the builder keeps nothing.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        /**
         * The request and the always-show flag are dropped, unlike in the library.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
