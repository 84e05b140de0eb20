/* Stand-in for Firebase Analytics, a tracking service that is not rebuilt here: it logs each screen. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // This only logs, while Firebase records a screen view.
        Log.i("FirebaseAnalytics", "screen " + screenName + " (" + screenClassOverride + ")");
    }
}
