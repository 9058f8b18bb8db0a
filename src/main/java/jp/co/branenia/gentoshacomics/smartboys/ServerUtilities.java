package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the push server.
 * Provides two primitives:
 * register() posts the regId to the server and stores it in SharedPreferences
 * unregister() removes the regId from the server
 */
public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    /**
     * Base delay. register adds 0 to 999 ms of jitter and doubles the delay after each failure.
     */
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();

    /**
     * Issue a POST request to the server.
     * 
     * @param endpoint POST address.
     * @param params request parameters.
     * 
     * @throws IOException propagated from POST.
     */
    private static void postToServer(final String endpoint, final Map<String, String> params)
            throws IOException {
    	
        URL url;
        try {
            // A bad URL becomes IllegalArgumentException, which register does not catch, so
            // registration ends without retries.
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        // Pairs are joined as key=value with &, in HashMap order, without encoding. Example:
        // {regId=abc} gives "regId=abc".
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("ServerUtilities", "Posting to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Must equal the number of bytes written, and must be set before getOutputStream.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is raised as IOException,
            // which register retries.
            if (status != 200) {
              throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Register this account/device pair within the server.
     * 
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i("ServerUtilities", "registering device");
        String serverUrl = "https://push-server.example/push/android/register.php";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // Five attempts mean four sleeps of b, 2b, 4b and 8b, 15b in total: 30000 ms at least and
        // 44985 ms at most for b from 2000 to 2999. This blocks the calling thread, so call it off
        // the main thread.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // As the server might be down, retry it a couple of times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
        	Log.d("ServerUtilities", "Attempt #" + i + " to register");
            try {
                ServerUtilities.postToServer(serverUrl, params);
                // The server flag and stored reg_id are set only after a successful post.
                GCMRegistrar.setRegisteredOnServer(context, true);
                SharedPreferences pref =
                        context.getSharedPreferences("sumabo_pref", Context.MODE_PRIVATE);
                pref.edit().putString("reg_id", regId).commit();
                return true;
            } catch (IOException e) {
                // retries on any error
                Log.e("ServerUtilities", "Failed to register on attempt " + i, e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("ServerUtilities", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("ServerUtilities", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag so the caller still sees it, then gives up
                    // without further attempts.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i("ServerUtilities", "unregistering device");
        String serverUrl = "https://push-server.example/push/android/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        try {
            postToServer(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            // ignored: the device stays registered on the server
        }
    }


}
