/*
 * Bridges JavaScript in a web page and the app. sendMessage receives a comma-separated string of
 * key=value pieces and routes it by its linktype prefix: saving a favorite to the database,
 * playing a movie, sharing to Facebook, Twitter or LINE, or notifying the registered PushListener.
 * Every handler splits the string on commas and takes the text after a known key in each piece, so
 * a value ends at the next comma. nowPgeInfo keeps the latest page string in pendingParams, which
 * saveMybo and ShareText read later, so it has to arrive before either is called.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/*
 * JavaScriptから呼び出されるClass
 */
public class JsLinkHandler
{

    /**
     * The context is used for toasts, the database helper and starting activities.
     */
    Context				context;
    
    /**
     * The listener is set through addLisener; nowPgeInfo, the back case of sendMessage and
     * playMovie call it without a null check, so it must be registered first.
     */
    private MainActivity.PushListener		listener;
    
    /**
     * This holds the last string given to nowPgeInfo and stays null until then; saveMybo and
     * ShareText both split it, so it must be set before they run.
     */
    private String pendingParams;
    
    /*
     * +++++++++++++ ページ間のユーザ操作 +++++++++++++
     */    
    
    JsLinkHandler(Context context)
    {
        this.context = context;
    }
    
    /*
     * イベント通知先のListenerを登録する
     */
    public void addLisener(MainActivity.PushListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = listener;
    }

    /*
     * JavaScriptから呼ばれて遷移後のページ情報を保持し、Listenerに通知する
     */
    @JavascriptInterface
    public void nowPgeInfo(String param)
    {
        // The string is kept for a later saveMybo or ShareText before the listener is told a
        // favorite can be saved.
        pendingParams = param;
        listener.onFavoriteReady();
    }

    /*
     * 保持しているページ情報をマイボに保存する
     */
    public void saveMybo()
    {
        // Whatever nowPgeInfo stored last is saved, and the toast appears even when insertMybo
        // caught a database error.
        String param = pendingParams;
        insertMybo(param);
        Toast.makeText(context, "マイボに保存しました。", Toast.LENGTH_LONG).show();        
    }

    /*
     * JavaScriptから呼ばれて共有に使うテキストを返す
     */
    @JavascriptInterface
    public String ShareText()
    {
        String param = pendingParams;
        String newsUrl = "";
        String newsTitle = "";
        String CHEACK_newsURL = "newsURL=";
        String CHEACK_newsTitle = "newsTitle=";
        
        // For example, "newsTitle=T,newsURL=abc" gives "T abc". A missing key leaves its part
        // empty, so an empty page string returns " ".
        String[] js = param.split(",");
        
        // Each piece is checked for both keys, and a later piece with the same key overwrites the
        // earlier value.
        for (String link : js)
        {
            int index = link.indexOf(CHEACK_newsURL);
            if (index != -1)
            {
               newsUrl = link.substring(index + CHEACK_newsURL.length());
            }
            index = link.indexOf(CHEACK_newsTitle);
            if (index != -1)
            {
               newsTitle = link.substring(index + CHEACK_newsTitle.length());
            }
        }

        String newsLink = newsTitle + " " + newsUrl;
    
        return newsLink;
    }

    /*
     * JSから呼ばれたメッセージをもとにSNSやSQLiteに内部処理する
     */
    @JavascriptInterface
    public void sendMessage(String param)
    {
        Log.d("JavaScriptInterface", param);
        // Prefixes are tested in this order and only the first match runs; a string with none of
        // them is only logged.
        if (param.startsWith("linktype=news"))
        {
            insertMybo(param);
            Toast.makeText(context, "マイボに保存しました。", Toast.LENGTH_LONG).show();
        }
        else if (param.startsWith("linktype=movie"))
        {
            playMovie(param);
        }
        else if (param.startsWith("linktype=facebook"))
        {
            sendFacebook(param);
        }
        else if (param.startsWith("linktype=twitter"))
        {
            sendTwitter(param);
        }
        else if (param.startsWith("linktype=line"))
        {
            sendLine(param);
        }
        else if (param.startsWith("linktype=mybook"))
        {
            // The whole mybook string becomes pendingParams through nowPgeInfo, ready for a later
            // saveMybo.
            nowPgeInfo(param);
        }
        else if (param.startsWith("linktype=back"))
        {
            // The back case only notifies the listener; the rest of the string is not read.
            listener.onPushRefresh();
        }
    }

    /*
     * マイボ（お気に入り）としてデータベースに保存する
     */
    public void insertMybo(String param)
    {
        String picURL = "";
        String title = "";
        String date = "";
        String url = "";
        String CHEACK_newsURL = "newsURL=";
        String CHEACK_newsTitle = "newsTitle=";
        String CHEACK_newsUpdate = "newsUpdate=";
        String CHEACK_thumbnail = "thumbnail=";

        // For example, "newsURL=abc,newsTitle=T,newsUpdate=D,thumbnail=P" gives url abc, title T,
        // date D and picURL P. Absent keys are stored as empty strings.
        String[] js = param.split(",");

        for (String link : js)
        {
            int index = link.indexOf(CHEACK_newsURL);
            if (index != -1)
            {
               url = link.substring(index + CHEACK_newsURL.length());
            }
            index = link.indexOf(CHEACK_newsTitle);
            if (index != -1)
            {
               title = link.substring(index + CHEACK_newsTitle.length());
            }
            index = link.indexOf(CHEACK_newsUpdate);
            if (index != -1)
            {
               date = link.substring(index + CHEACK_newsUpdate.length());
            }
            index = link.indexOf(CHEACK_thumbnail);
            if (index != -1)
            {
                picURL = link.substring(index + CHEACK_thumbnail.length());
            }
        }        

        
        // A new helper is opened for each save and closed in finally whether or not insertData
        // throws. An SQLException is caught and ignored, so the method returns normally either
        // way.
        MerchandiseDatabase helper = new MerchandiseDatabase(context);
        try
        {
            helper.insertData(picURL, date, title, url);
        }
        catch (SQLException e)
        {
            // nop
        }
        finally
        {
            if (helper != null)
            {
            	helper.close();
            }
        }        
    }

    /*
     * 動画再生
     */
    public void playMovie(String param)
    {
        String url = "";
        String parent_id = "";
        String purchase = "";
        String movieID = "";
        String saveMovieURL = "";
        String saveIndexURL = "";
        String CHEACK_REQUEST = "movieURL=";
        String CHEACK_movieID = "movieID=";
        String CHEACK_movieSize = "movieSize=";
        String CHEACK_purchase = "purchase=";
        String CHEACK_version = "version=";
        String CHEACK_parent_id = "parent_id=";

        // Of the keys read here, the movieURL, purchase, movieID and parent_id values are the ones
        // handed on.
        String[] js = param.split(",");

        for (String link : js)
        {
            int index = link.indexOf(CHEACK_REQUEST);
            if (index != -1)
            {
                url = link.substring(index + CHEACK_REQUEST.length());
            }
            
            index = link.indexOf(CHEACK_movieID);
            if (index != -1)
            {
            	movieID = link.substring(index + CHEACK_movieID.length());
            }
            index = link.indexOf(CHEACK_movieSize);
            if (index != -1)
            {
                saveMovieURL = link.substring(index + CHEACK_movieSize.length());
            }
            index = link.indexOf(CHEACK_purchase);
            if (index != -1)
            {
               purchase = link.substring(index + CHEACK_purchase.length());
            }
            index = link.indexOf(CHEACK_version);
            if (index != -1)
            {
                saveIndexURL = link.substring(index + CHEACK_version.length());
            }
            index = link.indexOf(CHEACK_parent_id);
            if (index != -1)
            {
               parent_id = link.substring(index + CHEACK_parent_id.length());
            }
        }
        // The listener gets the movie URL, then purchase, movieID and parent_id, each empty if its
        // key was absent.
        listener.onPushReceived( url,  purchase, movieID, parent_id);
    }

    /*
     * Facebookへ投稿
     */
    public void sendFacebook(String param)
    {
        String newsUrl = "";
        String newsTitle = "";
        String newsUpdate = "";
        String CHEACK_newsURL = "newsURL=";
        String CHEACK_newsTitle = "newsTitle=";
        String CHEACK_newsUpdate= "newsUpdate=";

        String[] js = param.split(",");

        for (String link : js)
        {
            int index = link.indexOf(CHEACK_newsURL);
            if (index != -1)
            {
               newsUrl = link.substring(index + CHEACK_newsURL.length());
            }
            index = link.indexOf(CHEACK_newsTitle);
            if (index != -1)
            {
               newsTitle = link.substring(index + CHEACK_newsTitle.length());
            }
            index = link.indexOf(CHEACK_newsUpdate);
            if (index != -1)
            {
               newsUpdate = link.substring(index + CHEACK_newsUpdate.length());
            }
        }

                    try
                    {
                    	// This sends the plain text "title url" with ACTION_SEND, restricted by
                    	// setPackage to the Facebook app package.
                    	Intent intent = new Intent(Intent.ACTION_SEND);
                    	intent.setType("text/plain");
                    	intent.putExtra(Intent.EXTRA_TEXT, newsTitle + " " + newsUrl);
                        intent.setPackage("com.facebook.katana");
                        context.startActivity(intent);                    
                    }
                    catch (ActivityNotFoundException ex) {

                        // When that package has no matching activity, its store page is opened
                        // through a market URI instead.
                        String packageName = "com.facebook.katana";
                        Uri uri = Uri.parse("market://details?id=" + packageName);
                        Intent intentee = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intentee);                
                    }
                
    }

    /*
     * Twitterへ投稿
     */
    public void sendTwitter(String param)
    {
        String newsUrl = "";
        String newsTitle = "";
        String newsUpdate = "";
        String CHEACK_newsURL = "newsURL=";
        String CHEACK_newsTitle = "newsTitle=";
        String CHEACK_newsUpdate = "newsUpdate=";

        String[] js = param.split(",");

        for (String link : js)
        {
            int index = link.indexOf(CHEACK_newsURL);
            if (index != -1)
            {
               newsUrl = link.substring(index + CHEACK_newsURL.length());
            }
            index = link.indexOf(CHEACK_newsTitle);
            if (index != -1)
            {
               newsTitle = link.substring(index + CHEACK_newsTitle.length());
            }
            index = link.indexOf(CHEACK_newsUpdate);
            if (index != -1)
            {
               newsUpdate = link.substring(index + CHEACK_newsUpdate.length());
            }

        }
        
                // Title and URL, joined by a space, are percent-encoded with Uri.encode, so spaces
                // and symbols in the title stay within the single text query value.
                String linkUrl = "https://twitter.com/share?text=" + Uri.encode(newsTitle
                        + " " + newsUrl);
                // The text goes into the share URL percent-encoded, and the URL opens in whatever
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(linkUrl));
                context.startActivity(intent);
    }
    
    /*
     * LINEへ投稿
     */
    public void sendLine(String param)
    {
        String newsUrl = "";
        String newsTitle = "";
        String newsUpdate = "";
        String CHEACK_newsURL = "newsURL=";
        String CHEACK_newsTitle = "newsTitle=";
        String CHEACK_newsUpdate= "newsUpdate=";

        String[] js = param.split(",");

        for (String link : js)
        {
            int index = link.indexOf(CHEACK_newsURL);
            if (index != -1)
            {
               newsUrl = link.substring(index + CHEACK_newsURL.length());
            }
            index = link.indexOf(CHEACK_newsTitle);
            if (index != -1)
            {
               newsTitle = link.substring(index + CHEACK_newsTitle.length());
            }
            index = link.indexOf(CHEACK_newsUpdate);
            if (index != -1)
            {
               newsUpdate = link.substring(index + CHEACK_newsUpdate.length());
            }

        }
        
         try {
                PackageManager pm = context.getPackageManager();
                // The application info lookup serves only as an installed check;
                // NameNotFoundException sends control to the store fallback.
                pm.getApplicationInfo
                        ("jp.naver.line.android",
                                PackageManager.GET_META_DATA);
                //Lineがインストールされているときの処理
                                
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_VIEW);
                intent2.setData( Uri.parse("line://msg/text/" + Uri.encode(newsTitle
                        + " " + newsUrl)));
                context.startActivity(intent2);
            
            } catch (PackageManager.NameNotFoundException e) {
                //Lineがインストールされていないときの処理
                String packageName = "jp.naver.line.android";
                // The LINE package is missing here, so its store page is opened.
                Uri uri = Uri.parse("market://details?id=" + packageName );
                Intent intentee = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intentee);              
            }
    }

}
