/*
 * Stand-in for Firebase Instance ID, a Google service that can't be had here: the token is a
 * random id made once for this install and kept in the app's own preferences. getInstance() takes
 * no context, so the preferences are those of the running application.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is a random UUID, while real tokens are issued by Firebase servers and
            // look different.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
