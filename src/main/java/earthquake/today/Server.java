/*
 * Sends a device push token to the push endpoint as the form field registration_id, on an
 * AsyncTask so the network call stays off the UI thread. A successful, non-empty reply is stored
 * under USER_HASH_KEY in the default SharedPreferences, where WebViewActivity later reads it.
 * After the background work ends, whether the request succeeded, failed or threw, the optional
 * completion block runs on the UI thread. The endpoint comes from the push_url system property
 * when set, and otherwise from PUSH_URL.
 */
package earthquake.today;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Server {
    /**
     * Default endpoint, used whenever the push_url system property is not set.
     */
    private static final String PUSH_URL = "https://www.quakefeed.example/push/earthquake";
    /**
     * Preference key for the server's reply, which WebViewActivity appends to page URLs as the uh
     * query parameter.
     */
    public static final String USER_HASH_KEY = "user_hash_key";

    /**
     * Returns at once. The token is logged and the request starts in the background, and
     * completionBlock, which may be null, runs later on the UI thread.
     */
    public static void sendPushToken(Context context, String pushToken, Runnable completionBlock) {
        Log.d("token", pushToken);
        new SendPushToken(context, pushToken, completionBlock).execute();
    }

    private static class SendPushToken extends AsyncTask<Void, Void, Void> {
        Context context;
        Runnable completionBlock;
        String pushToken;

        /**
         * Runs on the UI thread once doInBackground returns, including after a caught exception,
         * so the block may touch views.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (this.completionBlock != null) {
                this.completionBlock.run();
            }
        }

        public SendPushToken(Context context, String pushToken, Runnable completionBlock) {
            this.context = context;
            this.completionBlock = completionBlock;
            this.pushToken = pushToken;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RequestBody body = new FormBody.Builder().add("registration_id", this.pushToken).build();
                // A new client is built for each send.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(System.getProperty("push_url", Server.PUSH_URL))
                        .post(body)
                        .build();
                Response reply = client.newCall(request).execute();
                // The whole body is read into one string, and an OkHttp body can be consumed only
                // once.
                String response = reply.body().string();
                Log.i("response111", response);
                // The server answers with the user hash for this device
                if (reply.isSuccessful() && response.length() > 0) {
                    // An error status or an empty reply leaves any previously stored hash
                    // untouched. commit() writes synchronously, so the hash is in place before the
                    // completion block reads it.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                    prefs.edit().putString(Server.USER_HASH_KEY, response).commit();
                }
            } catch (Exception e) {
                // Any failure, such as no network or a bad URL, ends here without storing a hash,
                // and the completion block still runs.
                Log.i("send push token", e.toString());
                ((Activity) this.context).runOnUiThread(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                    }
                });
            }
            return null;
        }
    }
}
