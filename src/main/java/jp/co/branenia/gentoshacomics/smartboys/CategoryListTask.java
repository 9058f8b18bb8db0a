/*
 * Downloads a JSON array of categories on a background thread and passes each parsed category to
 * the UI thread as soon as it is complete. doInBackground runs fetch, which opens a GET
 * connection, checks the status code and streams the body into CategoryParser3. The parser's
 * listener calls publishProgress for every Category3, and onProgressUpdate forwards each one to
 * publishCategories, which subclasses override. The whole list ends up in the public categories
 * field, which is left unset when a network or JSON error is caught and logged.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class CategoryListTask extends AsyncTask<Void, Category3, Void> {

    public List<Category3> categories;
    /**
     * Runs on the background thread while the parser reads, once per finished object; the
     * instanceof check drops the null that is reported for a JSON null and ignores objects of any
     * other type passed to the same listener.
     */
    OnJsonObjectAddListener parserListener = new OnJsonObjectAddListener() {
        @Override
        public void onAdd(Object obj) {
            if (obj instanceof Category3) {
                Category3 category = (Category3) obj;
                publishProgress(category);
            }
        }
    };

    protected Void fetch(Void... args) {
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL("https://app.example/webapp/myboand/");
            httpConnection = (HttpURLConnection) url.openConnection();

            // Appends a suffix to whatever value getRequestProperty returns for User-Agent on this
            // connection.
            httpConnection.setRequestProperty( "User-Agent",
                    httpConnection.getRequestProperty("User-Agent") + "/ExampleAppV2");

            int status;
            try {
                httpConnection.connect();
                status = httpConnection.getResponseCode();
            } catch (RuntimeException me) {
                throw me;
            }
            // 200 and 201 read the body from this connection; 301, 302 and 303 replace
            // httpConnection with a fresh connection to the Location URL, whose stream
            // getInputStream opens below; any other code becomes an IOException that is logged at
            // the end.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    // OK
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    // Get redirect url from "location" header field
                    String newUrl = httpConnection.getHeaderField("Location");
                    // Open the new connection again
                    httpConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                    break;
                default:
                    throw new IOException("Response code is "
                            + Integer.toString(status));
            }
            try {
                // Blocks until the whole array is parsed, so each category is published through
                // parserListener before this field is assigned.
                categories = CategoryParser3.parseCategoriesStream(httpConnection.getInputStream(),
                        parserListener
                );
            } finally {
                // Runs even when parsing throws, so the connection behind the stream is released
                // before the exception reaches the catch blocks below.
                httpConnection.disconnect();
            }
        } catch (JsonFormatException e) {
            // There was an error reading the JSON.
            Log.e("JsonPullParser", "WRYYYYYYY", e);
        } catch (IOException e) {
            Log.e("JsonPullParser", "WRYYYYYYY", e);
        }

        // The task result is always null; data reaches callers only through categories and the
        // progress callbacks.
        return null;
    }

    // Hook for subclasses; receives each category as it is parsed.
    protected void publishCategories(Category3... categories){

    }


    @Override
    protected Void doInBackground(Void... args) {
        return fetch(args);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Category3... category) {
        // Called on the UI thread with the categories from one publishProgress call, and
        // parserListener always publishes exactly one.
        publishCategories(category);
    }
}
