/*
 * Stand-in for Google Play services' ResolvableApiException: a failure that the user can fix in
 * the screen that its resolution intent opens.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
    private final Intent resolution;

    public ResolvableApiException(int statusCode, Intent resolution) {
        super(statusCode);
        this.resolution = resolution;
    }

    /** Opens the resolution screen; its result comes back to the activity with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // This starts the intent directly, while the library sends a PendingIntent through
        // startIntentSenderForResult.
        activity.startActivityForResult(this.resolution, requestCode);
    }
}
