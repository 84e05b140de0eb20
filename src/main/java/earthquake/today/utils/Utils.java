/*
 * Reads the versionCode of the app's own installed package through the package manager. A failed
 * lookup of that package becomes an unchecked RuntimeException that carries the cause in its
 * message.
 */
package earthquake.today.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** Returns the installed versionCode of this app. */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
