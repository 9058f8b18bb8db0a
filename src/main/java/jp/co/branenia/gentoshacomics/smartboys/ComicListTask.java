/*
 * Posts a category id to the server on a background thread, parses the JSON reply into Topic
 * objects with TopicParser, and hands each topic to the UI thread as it is parsed. Callers must
 * set the public catId before execute, because fetch builds the form body from it; categoryTitle
 * is not read here. parserListener calls publishProgress for each Topic, and onProgressUpdate
 * passes it to publishComics for subclasses. The full list lands in comics unless an error is
 * caught and logged.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class ComicListTask extends AsyncTask<Void, Topic, Void> {

    public List<Topic> comics;
    public String catId;
    public String categoryTitle;
    /**
     * Called on the background thread during parsing; nulls and non-Topic objects are ignored, so
     * only real topics are published.
     */
    OnJsonObjectAddListener parserListener = new OnJsonObjectAddListener() {
        @Override
        public void onAdd(Object obj) {
            if (obj instanceof Topic) {
                Topic topic = (Topic) obj;
                publishProgress(topic);
            }
        }
    };

    protected Void fetch(Void... args) {
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL("https://app.example/news/cat_v3/");
            httpConnection = (HttpURLConnection) url.openConnection();

            //メソッドのセット
            httpConnection.setRequestMethod("POST");
// POST送信するための設定
            httpConnection.setDoOutput(true);
// UserAgentの変更
            httpConnection.setRequestProperty( "User-Agent",
                    httpConnection.getRequestProperty("User-Agent") + "/ExampleAppV2");

            // catId is appended without encoding, so it must already be form-safe, and a null
            // catId is sent as the text "null".
            String postStr =
                    "mthd=132465" +
                            "&catID=" + catId;


            // getOutputStream opens the connection, so the method, doOutput and headers above must
            // be set first; the later connect call then has no further effect.
            PrintStream out = new PrintStream( httpConnection.getOutputStream() );
            out.print(postStr);
            // Closing the stream finishes the request body before getResponseCode reads the reply.
            out.close();

            int status;
            try {
                httpConnection.connect();
                status = httpConnection.getResponseCode();
            } catch (RuntimeException me) {
                throw me;
            }
            // 200 and 201 use this response; 301, 302 and 303 swap in a fresh connection to the
            // Location URL with default request settings; any other code throws an IOException
            // that is logged below.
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
                // Parsing runs on this background thread, and each Topic is published through
                // parserListener before this list is assigned.
                comics = TopicParser.parseList(httpConnection.getInputStream(),
                        parserListener
                );
            } finally {
                // Runs even when parsing throws, so the connection behind the stream is released
                // before the exception is logged.
                httpConnection.disconnect();
            }
        } catch (JsonFormatException e) {
            // There was an error reading the JSON.
            Log.e("JsonPullParser", "WRYYYYYYY", e);
        } catch (IOException e) {
            Log.e("JsonPullParser", "WRYYYYYYY", e);
        }

        // The result is always null; topics reach callers through comics and the progress
        // callbacks.
        return null;
    }

    // Hook for subclasses; receives each topic as it is parsed.
    protected void publishComics(Topic... comics){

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
    protected void onProgressUpdate(Topic... comic) {
        // Runs on the UI thread with the topics from one publishProgress call, one topic each
        // time.
        publishComics(comic);
    }
}
