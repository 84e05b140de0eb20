/*
 * Robolectric tests of WebViewActivity as seen from outside: which URL the WebView loads and how a
 * url extra is checked and tagged with the stored user hash (uh), plus which links stay inside the
 * WebView. They also cover the page's JavaScript bridge, the location permission and settings
 * flow, the WebView settings and back navigation. Activities start through AppHost.launch, which
 * installs no Play services package, so no token is registered and uh carries only what a test
 * stores itself. Calls to analytics and ads are seen through the log lines that the library stubs
 * write.
 */
package earthquake.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Finds the object that the activity registered as the JavaScript interface "app" and calls a
     * public no-argument method on it by name, as page script calling app.name() would.
     * setAccessible lets the call through even when the interface class itself is not public.
     */
    private static void callApp(WebViewActivity activity, String name) throws Exception {
        Object app = shadowOf(AppHost.webView(activity)).getJavascriptInterface("app");
        Method method = app.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(app);
    }

    /**
     * Switches the GPS provider of the shadow LocationManager. The SettingsClient stub reads
     * exactly this flag to choose between success and a resolvable failure.
     */
    private static void setGps(boolean on) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void opensSiteTaggedWithStoredHashAndReportsScreen() {
        AppHost.prefs().edit().putString(Server.USER_HASH_KEY, "h1").commit();
        WebViewActivity activity = AppHost.launch(null).get();
        assertEquals(AppHost.BASE_URL + "?uh=h1", shadowOf(AppHost.webView(activity)).getLastLoadedUrl());
        // The FirebaseAnalytics stub logs each setCurrentScreen call, so the first log line shows
        // the screen name and class override that the activity reported.
        assertEquals("screen main (new instance)", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void splashHidesWhenPageFinishesOrFails() {
        WebViewActivity activity = AppHost.launch(null).get();
        WebView webView = AppHost.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Robolectric's WebView only records loads, so the client callbacks are invoked by hand to
        // act as a finished page.
        client.onPageFinished(webView, AppHost.BASE_URL);
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());

        // A fresh activity is started so that the error path begins with the splash visible again.
        activity = AppHost.launch(null).get();
        webView = AppHost.webView(activity);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. On an error the activity is expected to load
        // inline data containing "No Connection" instead of a URL, and to hide the splash as well.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", AppHost.BASE_URL);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("No Connection"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void urlExtraIsTaggedBeforeFragmentAndRestartKeepsPage() {
        // The mixed-case host passes the check and is kept as written. Because a query already
        // exists, "&uh=" goes after id=7 and before the #map fragment; uh is empty because no hash
        // is stored.
        ActivityController<WebViewActivity> controller = AppHost.launch("https://WWW.QuakeFeed.example/quake.php?id=7#map");
        WebView webView = AppHost.webView(controller.get());
        assertEquals("https://WWW.QuakeFeed.example/quake.php?id=7&uh=#map", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl("https://www.quakefeed.example/quake/8");
        // After the user has moved to another page, a stop and restart must keep that page instead
        // of loading the start URL again.
        controller.pause().stop().restart().start().resume();
        assertEquals("https://www.quakefeed.example/quake/8", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void urlExtraFailingCheckFallsBackToBaseUrl() {
        // Each link must fail the check: one has a backslash before the @ of its authority, one
        // has user info before the host, and one uses plain http. Every one falls back to the base
        // URL with an empty uh.
        for (String link : new String[]{"https://www.quakefeed.example\\@evil.example/", "https://user@www.quakefeed.example/", "http://www.quakefeed.example/"}) {
            WebViewActivity activity = AppHost.launch(link).get();
            // The link itself is the assertion message, so a failure names the link that slipped
            // through.
            assertEquals(link, AppHost.BASE_URL + "?uh=", shadowOf(AppHost.webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void newIntentLoadsItsLinkTaggedAndIgnoresOthers() {
        AppHost.prefs().edit().putString(Server.USER_HASH_KEY, "h1").commit();
        ActivityController<WebViewActivity> controller = AppHost.launch(null);
        WebView webView = AppHost.webView(controller.get());
        String tagged = "https://www.quakefeed.example/quake/42?uh=h1";
        // A new intent with a site link loads that link, and because it has no query the tag is
        // appended as ?uh=h1.
        controller.newIntent(new Intent().putExtra("url", "https://www.quakefeed.example/quake/42"));
        assertEquals(tagged, shadowOf(webView).getLastLoadedUrl());
        // A link to another host is ignored, so the last load is still the tagged link from
        // before.
        controller.newIntent(new Intent().putExtra("url", "https://evil.example/"));
        assertEquals(tagged, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void siteLinksStayOtherLinksOpenOutsideAndUnhandledOnesAreDropped() {
        WebViewActivity activity = AppHost.launch(null).get();
        WebView webView = AppHost.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The site's www host stays in the WebView and starts nothing. The bare host without www
        // counts as outside and goes to an ACTION_VIEW intent, so the host must match exactly.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.quakefeed.example/quake/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://quakefeed.example/quake/1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://quakefeed.example/quake/1", started.getDataString());

        // With checkActivities(true), startActivity throws when no activity resolves the intent. A
        // scheme with no handler must still be reported as handled, with nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "quakealert://quake/1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateUsOpensStoreListing() throws Exception {
        WebViewActivity activity = AppHost.launch(null).get();
        callApp(activity, "rateUs");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The expected target is the store listing for this app's own package, earthquake.today.
        assertEquals("market://details?id=earthquake.today", started.getDataString());
    }

    @Test
    public void locationNotFoundAsksPermissionAndResolvesLocationOff() throws Exception {
        setGps(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WebViewActivity activity = AppHost.launch(null).get();
        // With GPS on and the permission granted, locationNotFound leaves no trace: there is no
        // permission request and no resolution screen.
        callApp(activity, "locationNotFound");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With both off, one call asks for the permission with request code 99 and also opens the
        // location settings screen under request code 1234 through the failed settings check.
        setGps(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        callApp(activity, "locationNotFound");
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
    }

    @Test
    public void grantedPermissionChecksLocationSettingsAgain() {
        setGps(false);
        WebViewActivity activity = AppHost.launch(null).get();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // -1 is PackageManager.PERMISSION_DENIED, and a denied result must not lead to a settings
        // check.
        activity.onRequestPermissionsResult(99, permissions, new int[]{-1});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // 0 is PERMISSION_GRANTED. Since GPS is still off, the settings check that follows fails
        // and opens its resolution with 1234.
        activity.onRequestPermissionsResult(99, permissions, new int[]{0});
        assertEquals(1234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pageGetsGeolocationAndDomStorage() {
        WebView webView = AppHost.webView(AppHost.launch(null).get());
        StringBuilder answer = new StringBuilder();
        // The callback records what the chrome client answers. The expected answer allows the
        // origin without keeping the decision.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answer.append(origin + " " + allow + " " + retain);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.quakefeed.example", callback);
        assertEquals("https://www.quakefeed.example true false", answer.toString());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        // The cast is needed because RoboWebSettings exposes the geolocation flag, and plain
        // WebSettings has no getter for it.
        assertTrue(((RoboWebSettings) webView.getSettings()).getGeolocationEnabled());
    }

    @Test
    public void backWalksHistoryThenLeaves() {
        WebViewActivity activity = AppHost.launch(null).get();
        // setCanGoBack decides the outcome: with history the activity calls goBack and stays open,
        // and without history it finishes.
        shadowOf(AppHost.webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(AppHost.webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(AppHost.webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerAdIsRequested() {
        AppHost.launch(null);
        // The AdView stub logs each loadAd call, so this shows that the banner is requested at
        // launch even without Play services.
        assertEquals("banner ad requested", ShadowLog.getLogsForTag("AdView").get(0).msg);
    }
}
