/*
 * Hosts the app's site in a WebView and gives each page load the stored user hash as the uh query
 * parameter. onCreate picks the start page (BASE_URL, or a validated "url" extra), configures the
 * WebView, exposes a JavaScript bridge named "app", loads a banner ad and, when Play services is
 * usable, fetches the Firebase instance token. registerInBackground saves that token and then
 * either reloads the page with the current hash or first registers the token through
 * Server.sendPushToken, so the reload carries the hash the server returns. Later "url" extras
 * arrive through onStart and onNewIntent and pass the same urlExtra check. Location permission and
 * location-settings checks start only when the page calls the bridge, and continue in
 * onRequestPermissionsResult.
 */
package earthquake.today;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import earthquake.today.utils.Utils;

public class WebViewActivity extends Activity {
    /**
     * Start page used when the intent carries no "url" extra that passes urlExtra.
     */
    private static String BASE_URL = "https://www.quakefeed.example/earthquake/app.php";
    /**
     * Request code for the fine-location permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code passed to startResolutionForResult for the location-settings dialog.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION_ACCURACY = 1234;
    /**
     * Request code for the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Key of the last saved instance token, which registerInBackground compares against the new
     * token to decide whether to register again.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private AdView mAdView;
    /**
     * Rebuilt and replaced on each call to checkLocationAccuracyPermission.
     */
    LocationSettingsRequest mLocationSettingsRequest;
    SettingsClient mSettingsClient;
    private FirebaseAnalytics mTracker;
    private WebView mWebView;
    /**
     * The intent whose "url" extra onStart last loaded, compared by reference, so the same intent
     * is not loaded again on each restart.
     */
    private Intent mStartedIntent;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        String separator;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mTracker = FirebaseAnalytics.getInstance(this);
        this.mTracker.setCurrentScreen(this, "main", "new instance");
        String base_url = BASE_URL;
        // With no hash stored yet this is just "uh=", with an empty value.
        String uh = "uh=" + PreferenceManager.getDefaultSharedPreferences(this).getString(Server.USER_HASH_KEY, "");
        // urlExtra returns null for a missing or rejected extra, and then the default page stays.
        if (urlExtra(getIntent()) != null) {
            base_url = urlExtra(getIntent());
        }
        // Add the user hash as a query parameter, keeping any fragment at the end
        String[] urlLocation = base_url.split("#");
        if (urlLocation.length > 1) {
            if (base_url.contains("?")) {
                separator = "&";
            } else {
                separator = "?";
            }
            base_url = urlLocation[0] + separator + uh + "#" + urlLocation[1];
        } else {
            if (base_url.contains("?")) {
                separator = "&";
            } else {
                separator = "?";
            }
            base_url = base_url + separator + uh;
        }
        Log.i("in app with url", base_url);
        this.mWebView = findViewById(R.id.webView);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.setWebChromeClient(new WebChromeClient() {

            @Override // android.webkit.WebChromeClient
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows geolocation for the requesting origin without a prompt, and the false
                // argument means the grant is not retained.
                callback.invoke(origin, true, false);
            }
        });
        this.mWebView.setWebViewClient(new WebViewClient() {

            @Override // android.webkit.WebViewClient
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a static offline message in the same WebView.
                WebViewActivity.this.mWebView.loadData("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n</head><body style=\"background:whitesmoke\"><div align=\"center\"><br><h3>No Connection</h3> <br> Please check your network connection <br> and try again<br></div></body></html>", "text/html", null);
                // The splash is hidden whether the page loaded or failed.
                WebViewActivity.this.findViewById(R.id.splash).setVisibility(View.GONE);
            }

            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                WebViewActivity.this.findViewById(R.id.splash).setVisibility(View.GONE);
            }

            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("in screen", url);
                // An exact, case-sensitive host match keeps the site inside the WebView. Every
                // other URL, including other schemes, goes to whatever app handles ACTION_VIEW,
                // and is dropped when no app does.
                if ("www.quakefeed.example".equals(Uri.parse(url).getHost())) {
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
                try {
                    WebViewActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.i("in screen", "no app opens " + url);
                }
                // Returning true tells the WebView the URL was handled, so it does not load it.
                return true;
            }
        });
        this.mWebView.setVerticalScrollBarEnabled(true);
        this.mWebView.setHorizontalScrollBarEnabled(true);
        this.mWebView.getSettings().setBuiltInZoomControls(false);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.mWebView.getSettings().setUseWideViewPort(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        this.mWebView.getSettings().setGeolocationEnabled(true);
        this.mWebView.getSettings().setAllowFileAccess(false);
        // Geolocation data goes in the app's private files directory.
        this.mWebView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        this.mWebView.setWebChromeClient(new WebChromeClient() {

            @Override // android.webkit.WebChromeClient
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
            }
        });
        // This first load may be replaced when registerInBackground reloads the page with a fresh
        // hash.
        this.mWebView.loadUrl(base_url);
        // The object becomes window.app for page JavaScript. Only the @JavascriptInterface methods
        // can be called, and they run on a WebView thread, not the UI thread.
        this.mWebView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void rateUs() {
                String packageName = WebViewActivity.this.getPackageName();
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                // Opens the store in a separate task and keeps it out of the history.
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                WebViewActivity.this.startActivity(viewIntent);
            }

            @JavascriptInterface
            public void locationNotFound() throws Settings.SettingNotFoundException {
                // Both checks run asynchronously. The permission request returns through
                // onRequestPermissionsResult, and the settings check through its task listeners.
                WebViewActivity.this.checkLocationPermission();
                WebViewActivity.this.checkLocationAccuracyPermission();
            }
        }, "app");
        this.mAdView = findViewById(R.id.adView);
        this.mAdView.loadAd(new AdRequest.Builder().build());
        // When Play services is usable, the token work reloads the page later. Otherwise
        // checkPlayServices has already shown a dialog or finished the activity, and the start URL
        // is loaded directly.
        if (checkPlayServices()) {
            Log.i("checking play", "1");
            registerInBackground();
            return;
        }
        Log.i("opened browser", "1");
        this.mWebView.loadUrl(base_url);
        Log.i("error with regId", "No valid Google Play Services APK found.");
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the error dialog appears again until Play services is fixed,
        // or the activity finishes if it cannot be fixed.
        checkPlayServices();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        try {
            // Back walks the WebView history first, and leaves the activity only when there is no
            // earlier page.
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        // Loads a valid "url" extra tagged with the user hash, once per intent, so a restart keeps
        // the current page.
        String url = urlExtra(intent);
        // The reference check means a new intent with the same URL still loads, while a restart
        // with the same intent does not.
        if (url != null && intent != this.mStartedIntent) {
            this.mStartedIntent = intent;
            Log.d("WebViewActivity", "onStart received URL: " + url);
            this.mWebView.loadUrl(withUserHash(url));
        }
    }

    @Override // android.app.Activity
    public void onStop() {
        super.onStop();
    }

    @Override // android.app.Activity
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, in onStart and in registerInBackground, see the
        // new extras.
        setIntent(intent);
        // This checks the raw extra only, and urlExtra below still rejects anything outside the
        // site.
        if (intent.getExtras() != null && getIntent().getStringExtra("url") != null) {
            String url = urlExtra(intent);
            if (url != null) {
                this.mWebView.loadUrl(withUserHash(url));
            }
        }
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    private String urlExtra(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url == null || url.indexOf('\\') >= 0) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if ("https".equalsIgnoreCase(uri.getScheme()) && uri.getUserInfo() == null && "www.quakefeed.example".equalsIgnoreCase(uri.getHost())) {
            return url;
        }
        return null;
    }

    /** Adds the stored user hash to url as "uh", keeping any fragment at the end. */
    private String withUserHash(String url) {
        // For example, with hash H, "p?a=1#s" gives "p?a=1&uh=H#s" and "p" gives "p?uh=H".
        String uh = "uh=" + PreferenceManager.getDefaultSharedPreferences(this).getString(Server.USER_HASH_KEY, "");
        String[] urlLocation = url.split("#");
        if (urlLocation.length > 1) {
            return urlLocation[0] + (url.contains("?") ? "&" : "?") + uh + "#" + urlLocation[1];
        }
        return url + (url.contains("?") ? "&" : "?") + uh;
    }

    /**
     * Returns true only when Play services is available. A user-fixable problem shows the
     * resolution dialog and returns false, and any other problem finishes the activity and returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Each call may show a new dialog, so every resume repeats this while the problem remains.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // 0 is ConnectionResult.SUCCESS.
        if (resultCode == 0) {
            return true;
        }
        if (apiAvailability.isUserResolvableError(resultCode)) {
            apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return false;
        }
        finish();
        return false;
    }

    private void registerInBackground() {
        // The listener is tied to this activity, so it is dropped if the activity stops before the
        // token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {

            @Override // com.google.android.gms.tasks.OnSuccessListener
            public void onSuccess(InstanceIdResult instanceIdResult) {
                final String deviceToken = instanceIdResult.getToken();
                new AsyncTask<Void, Void, Void>() {

                    // Runs off the UI thread. Each WebView load is posted back through
                    // runOnUiThread, or happens in Server's completion block, which runs on the UI
                    // thread.
                    protected Void doInBackground(Void... params) {
                        String base_url;
                        String uh;
                        try {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this);
                            // Read before it is overwritten below, so the comparison is against
                            // the token saved on an earlier run.
                            String registeredToken = prefs.getString(PROPERTY_REG_ID, "");
                            int registeredVersion = Utils.getAppVersion(WebViewActivity.this);
                            Log.i("registerInBackground", "Saving regId " + deviceToken + "\non app version " + registeredVersion);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(PROPERTY_REG_ID, deviceToken);
                            editor.putInt(WebViewActivity.PROPERTY_APP_VERSION, registeredVersion);
                            // The token is saved before any registration is attempted. If the send
                            // then fails, the next run registers again only when no hash is
                            // stored.
                            editor.commit();
                            // Token unchanged and user hash already known: no need to register again
                            if (deviceToken.equals(registeredToken) && !PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this).getString(Server.USER_HASH_KEY, "").isEmpty()) {
                                base_url = WebViewActivity.BASE_URL;
                                // The URL is rebuilt from getIntent at this point, so it reflects
                                // any intent set by onNewIntent since onCreate.
                                if (WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent()) != null) {
                                    base_url = WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent());
                                }
                                uh = "uh=" + PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this).getString(Server.USER_HASH_KEY, "");
                                String[] urlLocation = base_url.split("#");
                                if (urlLocation.length > 1) {
                                    base_url = urlLocation[0] + (base_url.contains("?") ? "&" : "?") + uh + "#" + urlLocation[1];
                                } else {
                                    base_url = base_url + (base_url.contains("?") ? "&" : "?") + uh;
                                }
                                final String finalBase_url = base_url;
                                WebViewActivity.this.runOnUiThread(new Runnable() {

                                    @Override // java.lang.Runnable
                                    public void run() {
                                        WebViewActivity.this.mWebView.loadUrl(finalBase_url);
                                    }
                                });
                            } else {
                                // The completion block runs after the request ends, whatever its
                                // outcome, so the hash read inside is the new one on success and
                                // the previously stored one otherwise.
                                Server.sendPushToken(WebViewActivity.this, deviceToken, new Runnable() {

                                    @Override // java.lang.Runnable
                                    public void run() {
                                        String separator;
                                        Log.i("sent push", "1");
                                        String base_url = WebViewActivity.BASE_URL;
                                        if (WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent()) != null) {
                                            base_url = WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent());
                                        }
                                        String uh = "uh=" + PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this).getString(Server.USER_HASH_KEY, "");
                                        String[] urlLocation = base_url.split("#");
                                        if (urlLocation.length > 1) {
                                            if (base_url.contains("?")) {
                                                separator = "&";
                                            } else {
                                                separator = "?";
                                            }
                                            base_url = urlLocation[0] + separator + uh + "#" + urlLocation[1];
                                        } else {
                                            if (base_url.contains("?")) {
                                                separator = "&";
                                            } else {
                                                separator = "?";
                                            }
                                            base_url = base_url + separator + uh;
                                        }
                                        Log.i("after", base_url);
                                        // Safe to call directly because Server runs the block on
                                        // the UI thread.
                                        WebViewActivity.this.mWebView.loadUrl(base_url);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any exception while saving or registering falls back to loading the
                            // chosen page with whatever hash is stored.
                            Log.i("sent push", "2");
                            base_url = WebViewActivity.BASE_URL;
                            if (WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent()) != null) {
                                base_url = WebViewActivity.this.urlExtra(WebViewActivity.this.getIntent());
                            }
                            uh = "uh=" + PreferenceManager.getDefaultSharedPreferences(WebViewActivity.this).getString(Server.USER_HASH_KEY, "");
                            String[] urlLocation = base_url.split("#");
                            if (urlLocation.length > 1) {
                                base_url = urlLocation[0] + (base_url.contains("?") ? "&" : "?") + uh + "#" + urlLocation[1];
                            } else {
                                base_url = base_url + (base_url.contains("?") ? "&" : "?") + uh;
                            }
                            final String finalBase_url = base_url;
                            WebViewActivity.this.runOnUiThread(new Runnable() {

                                @Override // java.lang.Runnable
                                public void run() {
                                    WebViewActivity.this.mWebView.loadUrl(finalBase_url);
                                }
                            });
                        }
                        return null;
                    }

                    // Nothing left to do, because each path has already scheduled its own page
                    // load.
                    protected void onPostExecute(Void result) {
                    }
                }.execute(null, null, null);
            }
        });
    }

    private boolean checkLocationPermission() {
        // Returns true when fine location is already granted. Otherwise it starts the permission
        // request, whose answer arrives in onRequestPermissionsResult, and returns false.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, MY_PERMISSIONS_REQUEST_LOCATION);
        return false;
    }

    private void checkLocationAccuracyPermission() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(new LocationRequest().setPriority(100));
        // Shows the system dialog without an option to never ask again.
        builder.setAlwaysShow(true);
        this.mLocationSettingsRequest = builder.build();
        // Builds a new settings client on each call and keeps it in the field along with the
        // request.
        this.mSettingsClient = LocationServices.getSettingsClient(this);
        this.mSettingsClient.checkLocationSettings(this.mLocationSettingsRequest).addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {

            // The current settings already satisfy the request, so nothing happens.
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override // com.google.android.gms.tasks.OnFailureListener
            public void onFailure(Exception e) {
                // The cast assumes every failure is an ApiException. 6 is RESOLUTION_REQUIRED and
                // opens the system dialog, whose result returns with code
                // MY_PERMISSIONS_REQUEST_LOCATION_ACCURACY. 8502 is SETTINGS_CHANGE_UNAVAILABLE and
                // is only logged, and other codes are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                if (statusCode != 6) {
                    if (statusCode != 8502) {
                        return;
                    }
                    Log.e("GPS", "Location settings are inadequate, and cannot be fixed here. Fix in Settings.");
                    return;
                }
                try {
                    ((ResolvableApiException) e).startResolutionForResult(WebViewActivity.this, MY_PERMISSIONS_REQUEST_LOCATION_ACCURACY);
                } catch (IntentSender.SendIntentException e2) {
                    Log.e("GPS", "Unable to execute request.");
                }
            }
        }).addOnCanceledListener(new OnCanceledListener() {

            @Override // com.google.android.gms.tasks.OnCanceledListener
            public void onCanceled() {
                Log.e("GPS", "checkLocationSettings -> onCanceled");
            }
        });
    }

    /**
     * Opens the system location settings when the location_mode secure setting reads 0. getInt
     * throws SettingNotFoundException if that setting is absent.
     */
    private void CheckEnableGPS() throws Settings.SettingNotFoundException {
        if (Settings.Secure.getInt(getContentResolver(), "location_mode") == 0) {
            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        }
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers empty arrays, hence the length check. The accuracy check
        // is repeated only after a grant.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            // Results for any other request code, or a denial, are ignored.
            checkLocationAccuracyPermission();
        }
    }
}
