/*
 * Stand-in for Google Play services' availability check, which can't be had here: Play services
 * counts as available when its package, com.google.android.gms, is installed on the device.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * This checks only that the package is installed, while Play services also reports outdated or
     * disabled installs with their own codes.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /** A missing Play services can be installed by the user. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == SERVICE_MISSING;
    }

    /** A dialog offering to install Play services from the store, answering with requestCode. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which is missing.")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE)), requestCode);
                    }
                })
                .create();
    }
}
