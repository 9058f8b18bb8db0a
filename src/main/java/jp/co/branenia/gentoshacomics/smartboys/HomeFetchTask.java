/*
 * Downloads the home category JSON on an AsyncTask background thread and parses it as it streams
 * in. parseListener calls publishProgress for each Category the parser finishes. AsyncTask
 * delivers these on the UI thread to onProgressUpdate, which forwards them to the empty
 * onCategoryParsed hook for subclasses to override. The complete list is stored in the categories
 * field at the end of the background work.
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

public class HomeFetchTask extends AsyncTask < Void, Category, Void >
{

    OnJsonObjectAddListener parseListener = new OnJsonObjectAddListener()
    {
        @Override
        public void onAdd(Object json)
        {
            // The parser also reports topics and null entries; only Category objects are
            // published.
            if (json instanceof Category)
            {
                publishProgress((Category) json);
            }
        }
    };

    /**
     * Assigned on the background thread once parsing ends; it is null when the response body is a
     * JSON null.
     */
    public List<Category> categories;

    protected void onCategoryParsed(Category ... category)
    {
    }

    protected Void fetchCategories(Void ... args)
    {
        try
        {
            // the parser rethrows its format exception without declaring it
            if (false)
            {
                // Java only lets the catch below name a checked exception the try body can throw,
                // and this unreachable throw makes JsonFormatException qualify.
                throw (JsonFormatException) null;
            }

            URL urlObj = new URL( "https://app.example/webapp/homev3/");

            HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
            String useragent = con.getRequestProperty("User-Agent");
            useragent += "/SumaboV2 /SumaboV3 /SumaboV4";
            con.setRequestProperty("User-Agent", useragent);
            try
            {
                con.connect();
                int status = con.getResponseCode();
                // 200 and 201 read the body from this connection. 301, 302 and 303 follow the
                // Location header once through a new connection, whose request is made when
                // getInputStream is called. Any other code throws and ends up in the catch below.
                switch (status)
                    {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = con.getHeaderField("Location");
                    URL newurl = new URL(location);

                    con = (HttpURLConnection) newurl.openConnection();
                    break;
                default:
                    throw new IOException("Response code is " + Integer.toString(status));
                    }
            }
            finally
            {
            }

            try
            {
                categories = CategoryParser.parseList(
                    con.getInputStream(),
                    parseListener
                );
            }
            finally
            {
                //important! must close connection
                con.disconnect();
            }
        }
        catch (JsonFormatException | IOException e)
        {
            // Failures are only logged: nothing more is published, and categories keeps whatever
            // value it had before.
            Log.e("JsonPullParser", "WRYYYYYYY", e);
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void ... args)
    {
        return fetchCategories(args);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Category ... categories)
    {
        onCategoryParsed(categories);
    }

}
