/*
 * Runs the app by hand instead of asserting anything. It streams the log to stdout, points the app
 * at a running PushServer, runs AsyncTask work inline and prints the URL the WebView ends on. The
 * optional url system property becomes the launch extra; without it the extra is null and the
 * default page loads.
 */
package earthquake.today;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pushserver.PushServer;

/**
 * The start: WebViewActivity on a device with Play services, registering with the push-server
 * stand-in. Run it with: mvn test -Dtest=RunApp [-Durl=https://www.quakefeed.example/...]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        HttpServer server = PushServer.start();
        System.setProperty("push_url", PushServer.url(server));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            System.out.println("WebView loaded: " + AppHost.openSite(System.getProperty("url")));
        } finally {
            server.stop(0);
        }
    }
}
