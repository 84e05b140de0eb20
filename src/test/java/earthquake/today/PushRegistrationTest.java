/*
 * Checks how WebViewActivity registers its device token with the push server and tags the page
 * with the user hash it gets back. setUp runs AsyncTask work inline, starts PushServer on loopback
 * and passes its URL through the push_url system property, which tearDown clears again. Tests that
 * need a different reply overwrite that property before launching. Each case then checks the
 * stored preferences and the last loaded URL.
 */
package earthquake.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs on the calling thread, so the registration post finishes inside
        // openSite and its results can be checked right after.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        this.server = PushServer.start();
        System.setProperty("push_url", PushServer.url(this.server));
    }

    @After
    public void tearDown() {
        this.server.stop(0);
        System.clearProperty("push_url");
    }

    @Test
    public void newTokenIsPostedAndPageReloadsWithReturnedHash() {
        String loaded = AppHost.openSite(null);
        String token = AppHost.prefs().getString(WebViewActivity.PROPERTY_REG_ID, "");
        String hash = AppHost.prefs().getString(Server.USER_HASH_KEY, "");
        assertFalse(token.isEmpty());
        // PushServer answers with the hex SHA-256 of the posted token, so the stored hash must
        // equal that value computed here.
        assertEquals(PushServer.userHash(token), hash);
        assertEquals(AppHost.BASE_URL + "?uh=" + hash, loaded);
        assertEquals(1, AppHost.prefs().getInt("appVersion", 0));
    }

    @Test
    public void knownTokenWithStoredHashReloadsWithoutPost() {
        AppHost.openSite(null);
        String hash = AppHost.prefs().getString(Server.USER_HASH_KEY, "");
        // The log is cleared first so that any entry under the token tag could only come from the
        // second launch.
        ShadowLog.clear();
        assertEquals(AppHost.BASE_URL + "?uh=" + hash, AppHost.openSite(null));
        // An empty token log is what shows that the second launch posted nothing, while its page
        // still carries the stored hash.
        assertTrue(ShadowLog.getLogsForTag("token").isEmpty());
    }

    @Test
    public void unreachableServerStillLoadsWithStoredHash() throws Exception {
        // A free loopback port is bound and then closed at once, which leaves a port with nothing
        // listening, so the post is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("push_url", "http://127.0.0.1:" + closed.getLocalPort() + "/push/earthquake");
        }
        AppHost.prefs().edit().putString(Server.USER_HASH_KEY, "stored").commit();
        assertEquals(AppHost.BASE_URL + "?uh=stored", AppHost.openSite(null));
    }

    @Test
    public void emptyOrErrorReplyKeepsStoredHash() throws Exception {
        // There are two rounds, 200 with an empty body and 500 with text, and neither may replace
        // or clear the stored hash.
        for (int status : new int[]{200, 500}) {
            HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            reply.createContext("/", exchange -> {
                byte[] body = status == 200 ? new byte[0] : "Internal Server Error".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            reply.start();
            System.setProperty("push_url", "http://127.0.0.1:" + reply.getAddress().getPort() + "/");
            // clear() drops the token saved in the previous round, so every round registers afresh
            // and really posts to this round's server.
            AppHost.prefs().edit().clear().putString(Server.USER_HASH_KEY, "stored").commit();
            try {
                assertEquals(AppHost.BASE_URL + "?uh=stored", AppHost.openSite(null));
                assertEquals("stored", AppHost.prefs().getString(Server.USER_HASH_KEY, ""));
            } finally {
                reply.stop(0);
            }
        }
    }

    @Test
    public void withoutPlayServicesFixUpDialogShowsAndNothingRegisters() {
        // launch() skips the package install that openSite does, so Play services counts as absent
        // here.
        ActivityController<WebViewActivity> controller = AppHost.launch(null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(AppHost.prefs().contains(WebViewActivity.PROPERTY_REG_ID));

        dialog.dismiss();
        // The dialog must appear again after a pause and resume, so the availability check runs on
        // resume and not only at start.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
