/*
 * Starts WebViewActivity the way the launcher would, from the app's launch intent with an optional
 * url extra, and reads back what its WebView loaded. openSite first records a package named
 * com.google.android.gms on the shadow package manager so the Play services check passes. It then
 * launches the activity and drains the main looper before reading the last loaded URL. Every
 * helper acts on the one Robolectric application, so preferences written through prefs() are the
 * ones the activity reads within the same test.
 */
package earthquake.today;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does the host's part: the device, and WebViewActivity started from the manifest's launcher entry. */
final class AppHost {
    static final String BASE_URL = "https://www.quakefeed.example/earthquake/app.php";

    /** Opens the app on a device with Play services, lets its work finish, returns the last load. */
    static String openSite(String url) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        WebViewActivity activity = launch(url).get();
        // Work that the activity posted during setup runs only here, so reading the URL earlier
        // would miss the reload that adds the user hash.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    static ActivityController<WebViewActivity> launch(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private AppHost() {
    }
}
