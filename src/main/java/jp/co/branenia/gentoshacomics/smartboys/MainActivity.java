/*
 * Runs a single-screen app that switches between a home feed, a category catalog, a saved-items
 * area with its own web view, and a shop web view, using viewMode and visibility toggles.
 * Background AsyncTasks fetch the home categories, the category tree and per-category comic lists.
 * Each task is polled every 100 ms by a main-thread Handler that dismisses the shared
 * progressDialog and renders the result once the task is FINISHED. The category tree in loadTask
 * drives a list whose depth is tracked by navDepth (1 categories, 2 stories, 3 episodes). Choosing
 * an item either starts a purchase through purchaseUtil or downloads the movie with
 * MovieDownloader and opens PlayActivity. onCreate must run first, because it creates context,
 * progressDialog, purchaseUtil and bridge, which the other methods use without null checks.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.galreno.download.MovieDownloader;
import jp.galreno.purchase.util.PurchaseStore;
import jp.galreno.purchase.util.PurchaseUty;

public class MainActivity extends Activity {

	/**
	 * Holds one of the *_MODE constants. onKeyDown uses it to pick the back-key path, and
	 * playMovie uses it to pick the displaymode extra sent to PlayActivity.
	 */
	private int viewMode;
    private static int SHOP_MODE = 5;
    /**
     * Request code that separates a PlayActivity return from other activity results;
     * onActivityResult forwards those other results to purchaseUtil.
     */
    private static int REQUEST_PLAY = 5678;
    private static int HOME_MODE = 1;
    private static int CATEGORY_MODE = 2;
    private static int MYBO_MODE = 3;
    private static int HELP_MODE = 4;
	
	/**
	 * Single spinner shared by every loader and by both WebViewClients, so whichever finishes
	 * first dismisses it for all of them.
	 */
	private ProgressDialog progressDialog;
	private Context context;
	
	/**
	 * True while the catalog layout covers the home layout; the back key uses it to return to home
	 * before touching any web history.
	 */
	private boolean catShown;
	private home_Layout homeLayout;
	private cat_Layout catLayout;

	private Handler mainHandler;

	/**
	 * Created lazily by loadWebUrl and destroyed by closeMainWeb; null means no in-app page is
	 * open.
	 */
	private WebPageLayout mainWeb;

	/**
	 * Movie URL that playMovie and confirmDeleteMovie read; list handlers and push callbacks must
	 * set it before calling either.
	 */
	private String moviePath;
	/**
	 * Set by onReceivedError in either WebViewClient and read in onPageFinished to show the
	 * NoConnect overlay; callers reset it to false before starting a new load.
	 */
	private boolean connectError;
	/**
	 * True while webViewMybo shows a page over the saved-items list; the next back press hides the
	 * page before anything else.
	 */
	private boolean myboWebVisible;

	/**
	 * Term id from the last push; restoreAfterPlay uses it to reopen the matching category after
	 * playback.
	 */
	private String selectedId;

	AsyncTask<Void, Void, Void> backgroundTask;
    
    /**
     * Shared by loadCatalog and loadMybo; its categories list feeds showProductList, openCategory,
     * showCategoryItems, restorePurchases and onClickMyboDelete.
     */
    private CategoryListTask loadTask;
    private Handler loadHandler;

    private HomeFetchTask newsTask;
    private Handler newsHandler;
	private ComicListTask downloadTask;
	private Handler downloadHandler;

	/**
	 * JavaScript interface exposed as WebViewJavascriptBridge to the saved-items and shop web
	 * views, and passed to WebPageLayout; it also reports push and favorite events through
	 * PushListener.
	 */
	private JsLinkHandler bridge;

	/**
	 * Entry chosen for deletion, kept in a field so the dialog's positive-button callback can read
	 * it later.
	 */
	private MyboEntry pendingEntry;

	/**
	 * Rows last read from MerchandiseDatabase by showMyboList; list positions index straight into
	 * it.
	 */
	private ArrayList<MyboEntry> myboEntries;

	private PurchaseUty purchaseUtil;
	
	/**
	 * List level shown in listView1: 1 categories, 2 stories of categoryIndex, 3 episodes of
	 * itemIndex. setMyboVisibleLayout resets it to 0. Back presses and the refresh after a delete
	 * or play branch on it.
	 */
	private int navDepth = 0;
	private int categoryIndex = 0;
	private int itemIndex = 0;
	/**
	 * Episodes of the open story in display order, after the type sort in showCategoryItems, so a
	 * list position maps back to its episode.
	 */
	private Episode[] items;
	
	/**
	 * Most recent downloader; onStop cancels it through releaseMoviePlayer.
	 */
	private MovieDownloader moviePlayer = null;

	private Handler listHandler;

	/**
	 * 0 for the movie tab and 1 for the saved-news tab; onClickMyboDelete uses it to choose what a
	 * delete button removes.
	 */
	private int tabIndex = 0;

	static {
		// Loads the native library that provides getIntentdata.
		System.loadLibrary("ImageEffectSumabo");
	}

	/**
	 * Builds an ACTION_SENDTO mail intent to dest. The body is prefilled with the device product,
	 * model, OS release and app name, then a prompt for the inquiry text. Used for mailto links in
	 * the shop web view.
	 */
	static public Intent createMailIntent(Context context, String dest) {
	    Intent intent = new Intent(Intent.ACTION_SENDTO);
	    intent.setData(Uri.parse("mailto:" + dest));
	    String info = "製品名:" + Build.PRODUCT + "\nモデル:" + Build.MODEL + "\nOS Ver:" + Build.VERSION.RELEASE;
	    intent.putExtra(Intent.EXTRA_TEXT, info + "\n"+
		    		"アプリ:" + context.getString(R.string.app_name) +
		    		"\n\n【お問い合わせ内容をご記入ください】");
	    return intent;
	}

	/**
	 * Runs when PlayActivity returns and does nothing unless the result is RESULT_OK. It finds the
	 * category whose termId equals selectedId and opens its story list on the movie tab. Example:
	 * termIds [a, b, c] and selectedId "b" give index 1 and b's title. An unknown id leaves index
	 * at 3, which falls back to 0 with an empty title. loadTask must already hold categories.
	 */
	private void restoreAfterPlay(int resultCode) {
        if ( resultCode == RESULT_OK ) {
        	List<Category3> cat = this.loadTask.categories;
        	int index = 0;
        	String title = "";
        	for ( index=0 ; index<cat.size() ; ++index ) {
        		if ( cat.get(index).termId.equals(selectedId) ) {
        			title = cat.get(index).title;
        			break;
        		}
        	}
        	// 見つからなければ先頭のカテゴリ
        	if ( index >= cat.size() )
        		index = 0;

            // Shows the saved-items layout and hides the main web page before the list is rebuilt,
            // so the category appears on the right screen.
            this.setMyboVisibleLayout(true);
            this.viewMode = MYBO_MODE;
            this.setMainWebVisible(false);

            trackScreen("MyboView");

    		// Sets the same tab state and button colours as onClickButtonMyboMovie, so the movie
    		// tab looks selected.
    		tabIndex = 0;
            Button button1 = (Button)findViewById(R.id.button1);
            Button button2 = (Button)findViewById(R.id.button2);
        	button1.setBackgroundColor(getResources().getColor(R.color.darkgrey));
        	button2.setBackgroundColor(getResources().getColor(R.color.ltgrey));
            this.openCategory(index, title);
        }
	}

	/**
	 * Lists the stories of one category with a header title and sets navDepth to 2. A
	 * single-episode story is a directly playable row: hasCloud shows whether it is free or
	 * already bought, deletable shows whether its file is on storage, and it has no arrow. A
	 * multi-episode story always gets hasCloud, deletable and an arrow, leading to
	 * showCategoryItems.
	 */
	private void openCategory(int index, String title) {
		navDepth = 2;
		categoryIndex = index;

		LinearLayout head;
		head = (LinearLayout)findViewById(R.id.LinearLayoutHead);
		head.setVisibility(View.VISIBLE);

		TextView tv = (TextView)findViewById(R.id.textViewHead);
		tv.setText(title);

		ListView lv = (ListView)findViewById(R.id.listView1);

		ComicListAdapter cla = new ComicListAdapter();
		cla.displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();
		cla.mode = 0;
		cla.editing = true;

		List<Category2> stories = this.loadTask.categories.get(index).stories;
		int size = stories.size();
		String[] titles = new String[size];
		String[] urls = new String[size];
		boolean hasCloud[] = new boolean[size];
		boolean deletable[] = new boolean[size];
		boolean arrowVisible[] = new boolean[size];

		int index2;
		int ixProduct = 0;
		String productId;
		PurchaseStore purchaseStore =  PurchaseStore.getInstance();
		for ( index2=0 ; index2<size ; ++index2 ) {
	    	urls[index2] = stories.get(index2).thumbnail;
			titles[index2] = stories.get(index2).title;
			// Reads through categoryIndex, which was set to index at the top, so it names the same
			// category as stories.
			List<Episode> topics = this.loadTask.categories.get(this.categoryIndex).stories.get(index2).topics;
			if ( topics.size() == 1 ) {
				// 複数商品扱いしない
			 	if ( topics.get(ixProduct).purchase.equals("true")  ) {
					productId = topics.get(ixProduct).productId;
			 		if ( purchaseStore.isPurchased(productId) ) 
			 			hasCloud[index2] = true;
			 		else
			 			hasCloud[index2] = false; 
			 	} else
			 		hasCloud[index2] = true;
				// getName keeps only the last path segment of the URL, for example
				// ".../movies/ep1.mp4" becomes "ep1.mp4", which isMovieDownloaded looks up
				// locally.
				String filename = new File(topics.get(0).movieUrlLarge).getName();
				if ( this.isMovieDownloaded(filename) )
					deletable[index2] = true;
				else
					deletable[index2] = false;
		 		arrowVisible[index2] = false;
			} else {
		 		hasCloud[index2] = true;
		 		deletable[index2] = true;
		 		arrowVisible[index2] = true;
			}
		}
		cla.imageUrls = urls;
		cla.titles = titles;
		cla.hasCloud = hasCloud;
		cla.deletable = deletable;
		cla.arrowVisible = arrowVisible;
		cla.inflater = this.getLayoutInflater();
		
		lv.setAdapter(cla);

		// A tap either plays the single episode, starts its purchase, or moves down to the episode
		// list; showCategoryItems decides which.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		    	showCategoryItems(position);
			}
		});

		// A long press always targets the story's first episode. confirmDeleteMovie returns
		// silently when that file is absent, so nothing appears for rows without a download.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
		    	List<Episode> topics = loadTask.categories.get(categoryIndex).stories.get(position).topics;
		    	moviePath = topics.get(0).movieUrlLarge;
				confirmDeleteMovie();
				return true;
			}
		});
	}

	/**
	 * Opens url in the shared in-app page. On first use the page view is created, added to
	 * MainFrame and wired to the bridge, and later calls reuse it. Each load is also sent as an
	 * analytics event and recorded in HistoryDatabase.
	 */
	private void loadWebUrl(String url) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.MainFrame);
		if ( mainWeb == null ) {
			mainWeb = new WebPageLayout(context);
			layout.addView(mainWeb);
			mainWeb.setup(this, this.bridge);
		}
		mainWeb.webView.loadUrl(url);
		this.sendAnalyticsEvent("web_load", "web_load", url);
		HistoryDatabase hd = new HistoryDatabase(this);
		hd.insertHistory(url);
	}

	/**
	 * Starts a comic-list fetch for one category and shows the spinner. A second request is
	 * ignored while the previous task is still running.
	 */
	private void startDownload(final String catId, final String categoryTitle) {
		if ( downloadTask != null &&
				downloadTask.getStatus() == AsyncTask.Status.RUNNING )
				return;
		downloadTask = new ComicListTask();
		downloadTask.catId = catId;
		downloadTask.categoryTitle = categoryTitle;
		downloadTask.execute();
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setCancelable(true);
		progressDialog.show();
		
		// Polls the task every 100 ms. Cancelled stops the loop after dismissing the spinner,
		// FINISHED dismisses it and shows the catalog when comics were produced, and any other
		// status reschedules.
		downloadHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if ( downloadTask.isCancelled() ) {
		    		progressDialog.dismiss();
		    		return;
		    	}
		    	if ( downloadTask.getStatus() == AsyncTask.Status.FINISHED ) {
		    		progressDialog.dismiss();
					if ( downloadTask == null )
						return;
					if ( downloadTask.comics == null )
						return;
		    		showCatLayout();
		    	} else {
		    		downloadHandler.sendEmptyMessageDelayed(0, 100);
		    	}
		    }
		};
		downloadHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Sends one analytics event with the given category, action and label and no numeric value.
	 */
	private void sendAnalyticsEvent(String category, String action, String label) {
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.send( MapBuilder.createEvent(category, action, label, null).build() );
	}

	/**
	 * Does nothing when no in-app page exists.
	 */
	private void setMainWebVisible(boolean visible) {
		if ( this.mainWeb == null )
			return;
		this.mainWeb.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
	}

	/**
	 * Asks before removing a saved entry. The entry is captured in pendingEntry now because the
	 * callback runs later. Yes deletes the row by id and rebuilds the list; No only closes the
	 * dialog.
	 */
	private void confirmDeleteMybo(int position) {
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

		pendingEntry = this.myboEntries.get(position);

		// Setting Dialog Title
		alertDialog2.setTitle("確認");
 
		// Setting Dialog Message
		alertDialog2.setMessage("削除しますか？");
		// Setting Positive "Yes" Button
		alertDialog2.setPositiveButton("はい",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			MerchandiseDatabase mdb = new MerchandiseDatabase(context);
			try {
				mdb.deleteData(pendingEntry.getId());
				// Rebuilding re-reads the database, so myboEntries and the list positions stay
				// aligned after the removal.
				showMyboList();
			}
			catch (SQLException e) {
				// 削除失敗は無視する
			}
			finally {
				// Closes the database whether the delete succeeded or threw.
				if ( mdb != null )
					mdb.close();
			}
		    }
		});
		// Setting Negative "NO" Button
		alertDialog2.setNegativeButton("いいえ",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    }
		});
 
		alertDialog2.create();
		// Showing Alert Message
		alertDialog2.show();
	}

	private void setShopVisible(boolean visible) {
		WebView wv = (WebView)findViewById(R.id.webViewShop);
		wv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A movie counts as downloaded when <external storage>/<package name>/<filename> exists;
	 * confirmDeleteMovie deletes from the same path.
	 */
	private boolean isMovieDownloaded(String filename) {
		File sdcard = Environment.getExternalStorageDirectory();
		File movieFile = new File( sdcard.getAbsolutePath() + "/"+context.getPackageName()+ "/" + filename);
		return movieFile.exists();
	}
	
	/**
	 * Handles a story row. A single episode keeps navDepth at 2 and is played or purchased
	 * directly. Otherwise the episodes are listed at navDepth 3, grouped by type, with the same
	 * hasCloud, deletable and arrow flags as openCategory.
	 */
	private void showCategoryItems(final int itemIndex) {
		navDepth = 3;
		this.itemIndex = itemIndex;
		ListView lv = (ListView)findViewById(R.id.listView1);
		List<Episode> topics = this.loadTask.categories.get(categoryIndex).stories.get(itemIndex).topics;
		int size = topics.size();
		PurchaseStore purchaseStore =  PurchaseStore.getInstance();
		// The story list stays on screen for a single episode, so depth goes back to 2 and later
		// refreshes reopen the category instead of an episode list.
		if ( size == 1 ) {
			navDepth = 2;
	    	moviePath = topics.get(0).movieUrlLarge;
		 	if ( topics.get(0).purchase.equals("true") ) {
		 		if ( purchaseStore.isPurchased(topics.get(0).productId) == false ) {
		 			// On success the category is reopened so the row's purchase state updates;
		 			// playback needs another tap. Both outcomes clear the listener so a later
		 			// purchase cannot fire this callback.
		 			purchaseUtil.setListener(new PurchaseCallback() {
					 	@Override
						public void onPurchaseSuccess() {
					    	TextView text = (TextView)findViewById(R.id.textViewHead);
					    	openCategory(categoryIndex, text.getText().toString());
					    	
					    	purchaseUtil.setListener(null);
						}
	
						@Override
						public void onPurchaseFailure() {
							purchaseUtil.setListener(null);
						}
		 			});
		 			purchaseUtil.purchase(this, topics.get(0).productId);
					return;
		 		}
		 	}
		 	playMovie();
			return;
		}
		
		ComicListAdapter cla = new ComicListAdapter();
		cla.displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();
		cla.mode = 0;
		cla.editing = true;

		String[] titles = new String[size];
		String[] urls = new String[size];
		boolean hasCloud[] = new boolean[size];
		boolean deletable[] = new boolean[size];
		boolean arrowVisible[] = new boolean[size];
		String productId;

		int indexItem;
		this.items = new Episode[size];
		int indexCard;
		String type;
		// 種別ごとの先頭位置: プロローグ, Aパート, Bパート, その他の順に詰め、同じ種別は届いた順に並べる
		int[] partStart = new int[4];
		for ( Episode topic : topics ) {
			// indexOf gives 0 to 2 for the three named types and -1 for anything else, which maps
			// to the last group (3). Every later group's start moves up by one.
			int part = Arrays.asList("プロローグ", "Aパート", "Bパート").indexOf(topic.type);
			for ( int later = (part < 0 ? 3 : part) + 1 ; later < 4 ; ++later )
				++partStart[later];
		}
		// Each group's cursor is post-incremented. With the example above, the items land at
		// positions 2, 0, 4, 1, 3, so equal types keep their arrival order and every slot from 0
		// to size-1 is filled once.
		for ( indexItem=0 ; indexItem<size ; ++indexItem ) {
			type = topics.get(indexItem).type;
			if ( type.equals("プロローグ") ) {
				// プロローグ
				indexCard = partStart[0]++;
				urls[indexCard] = topics.get(indexItem).thumbnail; 
				titles[indexCard] = topics.get(indexItem).title; 
				items[indexCard] = topics.get(indexItem); 
			} else if ( type.equals("Aパート") ) {
				// Aパート
				indexCard = partStart[1]++;
				urls[indexCard] = topics.get(indexItem).thumbnail; 
				titles[indexCard] = topics.get(indexItem).title;
				items[indexCard] = topics.get(indexItem); 
			} else if ( type.equals("Bパート") ) {
				// Bパート
				indexCard = partStart[2]++;
				urls[indexCard] = topics.get(indexItem).thumbnail; 
				titles[indexCard] = topics.get(indexItem).title; 
				items[indexCard] = topics.get(indexItem); 
			} else {
				indexCard = partStart[3]++;
				urls[indexCard] = topics.get(indexItem).thumbnail; 
				titles[indexCard] = topics.get(indexItem).title; 
				items[indexCard] = topics.get(indexItem); 
			}

		 	// The flags are stored at indexCard, not indexItem, so they follow the sorted rows
		 	// that the adapter displays.
		 	if ( topics.get(indexItem).purchase.equals("true")  ) {
		 		productId = topics.get(indexItem).productId;
		 		if ( purchaseStore.isPurchased(productId) ) 
		 			hasCloud[indexCard] = true;
		 		else
		 			hasCloud[indexCard] = false; 
		 	} else
		 		hasCloud[indexCard] = true;
			
			String filename = new File(topics.get(indexItem).movieUrlLarge).getName();
			if ( this.isMovieDownloaded(filename) )
				deletable[indexCard] = true;
			else
				deletable[indexCard] = false;
	 		arrowVisible[indexCard] = false;
		}

		cla.imageUrls = urls;
		cla.titles = titles;
		cla.hasCloud = hasCloud;
		cla.deletable = deletable;
		cla.arrowVisible = arrowVisible;
		cla.inflater = this.getLayoutInflater();
		
		lv.setAdapter(cla);

		// A tap resolves the episode through items, so the sort order is respected; free or
		// already bought episodes play at once.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Episode episode = items[position];
				moviePath = episode.movieUrlLarge;
				if ( episode.purchase.equals("true")  ) {
			 		if ( PurchaseStore.getInstance().isPurchased(episode.productId) == false ) {
			 			purchaseUtil.setListener(new PurchaseCallback() {
							@Override
							public void onPurchaseSuccess() {
						    	// The enclosing parameter itemIndex shadows the field, so the
						    	// field is named explicitly; after a purchase the same episode
						    	// list is rebuilt to show the new state.
						    	showCategoryItems(MainActivity.this.itemIndex);
						    	purchaseUtil.setListener(null);
							}
		
							@Override
							public void onPurchaseFailure() {
								purchaseUtil.setListener(null);
							}
			 			});
			 			purchaseUtil.purchase(MainActivity.this, episode.productId);
						return;
			 		}
			 	}
			 	playMovie();
	        }
		});

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
		    	// Like the tap handler, the long press maps position through the sorted items
		    	// array.
		    	moviePath = items[position].movieUrlLarge;
		    	confirmDeleteMovie();
				return true;
			}
		});
	}

	/**
	 * Sets the screen name parameter on the shared tracker, then sends an app-view hit with it.
	 */
	private void trackScreen(String name) {
        // Set screen name.
        Tracker tracker = EasyTracker.getInstance(this);
        tracker.set("&cd", name);

        tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Shows or hides the saved-items layout and always resets navDepth to 0, so callers that then
	 * show a list must set their own depth. Showing also clears the NoConnect overlay; hiding also
	 * disables and hides webViewMybo.
	 */
	private void setMyboVisibleLayout(boolean visible) {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.myboMainView);
		this.navDepth = 0;
		if ( visible ) {
			rl.setVisibility(View.VISIBLE);
			findViewById(R.id.NoConnect).setVisibility(View.INVISIBLE);
		} else {
			rl.setVisibility(View.INVISIBLE);
			WebView wv = (WebView)findViewById(R.id.webViewMybo);
			wv.setEnabled(false);
			wv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Prepares the shop web view, which stays hidden until a page finishes loading. On KitKat and
	 * later it reads from the cache before the network. It runs JavaScript with the bridge, uses a
	 * wide viewport at 100% scale, and loads links through the client below.
	 */
	private void setupShopWebView() {
		WebView wv = (WebView)findViewById(R.id.webViewShop);
        wv.setVisibility(View.INVISIBLE);
        wv.setVerticalScrollbarOverlay(true);
        WebSettings webSettings = wv.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.getUserAgentString();
        // Appends app markers to the default user agent, the same suffix given to webViewMybo in
        // onCreate.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/SumaboV2 /SumaboV3 /SumaboV4");
        webSettings.setJavaScriptEnabled(true);
        wv.addJavascriptInterface(bridge, "WebViewJavascriptBridge");
        wv.setVerticalScrollbarOverlay(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wv.setInitialScale(100);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        wv.setWebViewClient(new WebViewClient() {
            // ページ 読み込み開始時
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every new page hides the offline overlay and shows the shared spinner until
				// onPageFinished.
				super.onPageStarted(view, url, favicon);
		    	
		    	FrameLayout fl = (FrameLayout)findViewById(R.id.NoConnect);
				fl.setVisibility(View.INVISIBLE);
		    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	connectError = true;
            } 

			// ページ 読み込み終了 
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
				FrameLayout fl = (FrameLayout)findViewById(R.id.NoConnect);
				if ( connectError ) {
					fl.setVisibility(View.VISIBLE);
				} else {
					fl.setVisibility(View.INVISIBLE);
					// The shop view only becomes visible after a page finishes with no error, so a
					// failed first load leaves only the overlay on screen.
					view.setVisibility(View.VISIBLE);
				}
			}

            // これがtrueを返すとwebviewから外部ブラウザを開くURLを許可するかを定義できる
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto links go to a mail app with the device-info body from createMailIntent,
				// and the current page reloads.
				if ( url.startsWith("mailto:") ) {
					MailTo mt = MailTo.parse(url);
					Intent intent = createMailIntent(context, mt.getTo());
					context.startActivity(intent);
			        view.reload();
			        return true;
				}

				// Only http and https URLs on the app's own host stay in the shop view; any other
				// URL opens with ACTION_VIEW outside the app.
				boolean schemaCheck = url.startsWith("http://app.example") ||
                        url.startsWith("https://app.example");
                                
				if (!schemaCheck) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivityForResult(intent, 0);
					return true;
				} 
                                
				if (!url.startsWith("https://app.example/smartboys/news/shoplist/")) {
					url.startsWith("https://app.example/shoplist/");
				}
                
				// The page is loaded explicitly and connectError is cleared for it; returning true
				// stops the WebView from loading the same URL again itself.
				view.loadUrl(url);
				connectError = false;
				return true;
			}

            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            	System.out.println("onReceivedHttpAuthRequest, host:realm = " + host +":" + realm);  
            	handler.proceed("YOUR_AUTH_USER", "YOUR_AUTH_PASSWORD");  
            }
		});
	}

	/**
	 * Wires the home layout: a reload refetches both the home categories and the category tree, a
	 * URL opens the in-app page, and a download request fetches a category's comic list.
	 */
	private void setupHomeLayout() {
		homeLayout = (home_Layout)findViewById(R.id.home_Layout1);
		homeLayout.setCallback(new HomeListener() {
			@Override
			public void onReload() {
				loadNews();
				loadCatalog();
			}

			@Override
			public void onUrlOpen(String url) {
				loadWebUrl(url);
			}

			@Override
			public void onDownload(String catId, String categoryTitle) {
				startDownload(catId, categoryTitle);
			}
		});
	}
	
	/**
	 * The catalog layout starts hidden, and only its URL-open callback does anything.
	 */
	private void setupCatLayout() {
		catShown = false;
		catLayout = (cat_Layout)findViewById(R.id.cat_Layout1);
		catLayout.setVisibility(View.INVISIBLE);
		catLayout.setUrlSelectListener(new HomeListener() {
			@Override
			public void onReload() {
			}

			@Override
			public void onUrlOpen(String url) {
				loadWebUrl(url);
			}

			@Override
			public void onDownload(String catId, String categoryTitle) {
			}
		});
	}

	/**
	 * Removes and destroys the in-app page. It returns false when none was open, and nulling the
	 * field lets loadWebUrl build a fresh one next time.
	 */
	private boolean closeMainWeb() {
		if ( mainWeb == null )
			return (false);
		FrameLayout layout = (FrameLayout) findViewById(R.id.MainFrame);
		layout.removeView(mainWeb);
		mainWeb.webView.destroy();
		mainWeb = null;
		return (true);
	}

	/**
	 * Performs the same back action as the back key, minus the catalog check, on the UI thread,
	 * because view changes must run there. Neither handleBack nor handleBackPress changes
	 * viewMode, so only one branch runs.
	 */
	private void refreshOnUiThread() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				if ( viewMode != MYBO_MODE )
					handleBack();
				if ( viewMode == MYBO_MODE )
					handleBackPress();
			}
		};
		MainActivity.this.runOnUiThread(run);
	}

	/**
	 * Only called once newsTask has finished with non-null categories.
	 */
	private void showHomeCategories() {
		this.homeLayout.setCategories( newsTask.categories );
	}

	/**
	 * Requires a finished downloadTask with comics; it swaps the home layout for the catalog and
	 * sets catShown for the back key.
	 */
	private void showCatLayout() {
		catShown = true;
		catLayout.showCatalog(this.downloadTask.comics, this.downloadTask.categoryTitle);
		catLayout.setVisibility(View.VISIBLE);
		homeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills listView1 with saved entries from MerchandiseDatabase using adapter mode 1 and no
	 * header. A tap opens the entry's URL in webViewMybo over the list; a long press asks to
	 * delete it. navDepth is left unchanged.
	 */
	private void showMyboList() {
		LinearLayout head = (LinearLayout)findViewById(R.id.LinearLayoutHead);
		head.setVisibility(View.GONE);

		ListView lv = (ListView)findViewById(R.id.listView1);

		ComicListAdapter cla = new ComicListAdapter();
		cla.displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();
		cla.mode = 1;

		MerchandiseDatabase md = new MerchandiseDatabase(this);
		this.myboEntries = md.selectAll();

		int size = this.myboEntries.size();
		String[] titles = new String[size];
		String[] urls = new String[size];

		int index;
		for ( index=0 ; index<size ; ++index ) {
			urls[index] = myboEntries.get(index).getImageUrl();
			titles[index] = myboEntries.get(index).getTitle();
		}
		cla.imageUrls = urls;
		cla.titles = titles;
		cla.inflater = this.getLayoutInflater();

		lv.setAdapter(cla);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		    	setMyboVisibleLayout(false);
				WebView wv = (WebView)findViewById(R.id.webViewMybo);
				String url = myboEntries.get(position).getUrl();
				// The page loads while the view is still hidden, and connectError is cleared for
				// this load before the view is enabled and shown.
				wv.loadUrl(url);
				sendAnalyticsEvent("web_load", "web_load_mybo", url);
				connectError = false;
				wv.setEnabled(true);
				wv.setVisibility(View.VISIBLE);
				myboWebVisible = true;
	        }
		});

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				confirmDeleteMybo(position);
				return true;
			}
		});
	}
	/**
	 * Asks before deleting the movie at moviePath and returns silently if it is not on storage.
	 * Yes deletes the file, shows a toast and rebuilds the current list level so its deletable
	 * flag updates.
	 */
	private void confirmDeleteMovie() {
		String filename = new File(this.moviePath).getName();
		if ( this.isMovieDownloaded(filename) == false )
			return;
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

		// Setting Dialog Title
		alertDialog2.setTitle("確認");
 
		// Setting Dialog Message
		alertDialog2.setMessage("このムービーを削除します。よろしいですか？\n（このムービーは再ダウンロード可能です。）");
		// Setting Positive "Yes" Button
		alertDialog2.setPositiveButton("はい",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			String filename = new File(moviePath).getName();

			File sdcard = Environment.getExternalStorageDirectory();
			File movieFile = new File( sdcard.getAbsolutePath() + "/"+ context.getPackageName()+ "/" + filename);
			movieFile.delete();
			Toast.makeText(context,"削除しました。", Toast.LENGTH_LONG).show();
			// The category title is not stored separately, so the current header text is reused
			// when the story list is rebuilt.
			if ( navDepth == 2 ) {
		    	TextView text = (TextView)findViewById(R.id.textViewHead);
		    	openCategory(categoryIndex, text.getText().toString());
			} else if ( navDepth == 3)
				showCategoryItems(itemIndex);
		    }
		});
		// Setting Negative "NO" Button
		alertDialog2.setNegativeButton("いいえ",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    }
		});
 
		alertDialog2.create();
		// Showing Alert Message
		alertDialog2.show();
	}
	/**
	 * Fetches the home categories with the spinner shown and ignores the call while a previous
	 * fetch is running. The handler polls every 100 ms and shows the categories only when the task
	 * finished with a non-null list.
	 */
	private void loadNews() {
		if ( newsTask != null &&
				newsTask.getStatus() == AsyncTask.Status.RUNNING )
				return;
		
		newsTask = new HomeFetchTask();
		newsTask.execute();
		
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog.setCancelable(true);
		progressDialog.show();

		newsHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if ( newsTask.isCancelled() )
		    		return;
		    	if ( newsTask.getStatus() == AsyncTask.Status.FINISHED ) {
					if ( newsTask == null ) {
						progressDialog.dismiss();
						return;
					}
					if ( newsTask.categories == null ) {
						progressDialog.dismiss();
						return;
					}
					progressDialog.dismiss();
					showHomeCategories();
		    	} else {
		    		newsHandler.sendEmptyMessageDelayed(0, 100);
		    	}
			}
		};
		newsHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/**
	 * Fetches the category tree in the background with no spinner. When it finishes, every paid
	 * product id is registered in PurchaseStore before purchaseUtil.init runs.
	 */
	private void loadCatalog() {
		if ( loadTask != null &&
			loadTask.getStatus() == AsyncTask.Status.RUNNING )
			return;
		loadTask = new CategoryListTask();
		loadTask.execute();
		listHandler = new Handler() {
			@Override
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if ( loadTask.isCancelled() )
		    		return;
		    	if ( loadTask.getStatus() == AsyncTask.Status.FINISHED ) {
					MainActivity.this.restorePurchases();
					purchaseUtil.init();
		    	} else {
		    		listHandler.sendEmptyMessageDelayed(0, 100);
		    	}
		    }
		};
		listHandler.sendEmptyMessageDelayed(0, 100);
	}
    
	/**
	 * Refetches the category tree each time the movie tab opens, then shows the category list at
	 * depth 1 with the other web views hidden. It shares loadTask with loadCatalog, so while a
	 * catalog load is running this call returns at once and shows nothing.
	 */
	private void loadMybo() {
		if ( loadTask != null &&
				loadTask.getStatus() == AsyncTask.Status.RUNNING )
				return;
		loadTask = new CategoryListTask();
		loadTask.execute();

		MainActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		MainActivity.this.progressDialog.setCancelable(true);
		progressDialog.show();
		loadHandler = new Handler() {
		    public void handleMessage(Message msg) {
		    	super.handleMessage(msg);
		    	if ( loadTask.isCancelled() ) {
		    		progressDialog.dismiss();
		    		return;
		    	}
		    	
		    	if ( loadTask.getStatus() == AsyncTask.Status.FINISHED ) {
					setMyboVisibleLayout(true);
					setMainWebVisible(false);
					setShopVisible(false);
		    		progressDialog.dismiss();
					MainActivity.this.restorePurchases();
					purchaseUtil.init();
		    		showProductList();
		    	} else {
		    		loadHandler.sendEmptyMessageDelayed(0, 100);
		    	}
		    }
		};
		loadHandler.sendEmptyMessageDelayed(0, 100);
	}
    
	/**
	 * Shows the top level, one row per category, at navDepth 1 without edit controls; a tap opens
	 * that category's stories.
	 */
	private void showProductList() {
		navDepth = 1;
		LinearLayout head;
		head = (LinearLayout)findViewById(R.id.LinearLayoutHead);
		head.setVisibility(View.GONE);

		ListView lv = (ListView)findViewById(R.id.listView1);

		ComicListAdapter cla = new ComicListAdapter();
		cla.displayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();
		cla.mode = 0;
		cla.editing = false;

		int size = this.loadTask.categories.size();
		String[] urls = new String[size];
		String[] titles = new String[size];

		int index;
		for ( index=0 ; index<size ; ++index ) {
	    	urls[index] = loadTask.categories.get(index).thumbnail;
			titles[index] = loadTask.categories.get(index).title;
		}
		cla.imageUrls = urls;
		cla.titles = titles;
		cla.inflater = this.getLayoutInflater();
		
		lv.setAdapter(cla);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openCategory(position, loadTask.categories.get(position).title);
			}
		});
	}
    
	/**
	 * Walks every episode of every story of every category. Each paid product id is marked not
	 * purchased and registered with PurchaseStore. A product id used by several episodes is simply
	 * set and registered again. Without loaded categories it does nothing.
	 */
	private void restorePurchases() {
		if ( this.loadTask == null )
			return;
		if ( this.loadTask.categories == null )
			return;

		List<Category2> stories;
		List<Episode> topics;
		String productId;
		PurchaseStore purchaseStore =  PurchaseStore.getInstance();
		for ( Category3 category : this.loadTask.categories ) {
			stories = category.stories;
			for ( Category2 story : stories ) {
				topics = story.topics;
				for ( Episode t : topics ) {
					if ( t.purchase.equals("true") ) {
						productId = t.productId;
						purchaseStore.setPurchased(productId, false);
						purchaseStore.registerProduct(productId);
					}
				}
			}
		}
	}
    
    /**
     * Stops a movie download that is still in progress when the activity leaves the screen.
     */
    private void releaseMoviePlayer() {
    	if ( this.moviePlayer != null ) 
    		this.moviePlayer.cancel();
    }
    
    /**
     * Starts a new MovieDownloader for moviePath. On a true result it opens PlayActivity with the
     * file name, the native intent data and displaymode 1 on the movie tab (2 elsewhere). Then it
     * rebuilds the current list level so the new download shows as deletable. A false result does
     * nothing.
     */
    private void playMovie() {
    	this.moviePlayer = new MovieDownloader();
    	this.moviePlayer.setContext(this.context);
    	this.moviePlayer.setUrl(this.moviePath);
    	this.moviePlayer.setCallback(new PlayCallback() {
			@Override
			public void onPlayFinished(boolean result) {
				if ( result ) {
		    		Intent intent = new Intent();
		    		intent.setClass(context, PlayActivity.class);
					String filename = new File(moviePath).getName();
					sendAnalyticsEvent("movie_play", "movie_play", filename);
					intent.putExtra("moviename",filename);
					intent.putExtra("intentkey",getIntentdata());
					if ( viewMode == MYBO_MODE )
						intent.putExtra("displaymode",1);
					else		
						intent.putExtra("displaymode",2);

					// REQUEST_PLAY routes the return to restoreAfterPlay instead of the purchase
					// helper.
					startActivityForResult(intent,REQUEST_PLAY);

					if ( navDepth == 2 ) {
				    	TextView text = (TextView)findViewById(R.id.textViewHead);
				    	openCategory(categoryIndex, text.getText().toString());
					} else if ( navDepth == 3)
						showCategoryItems(itemIndex);
				} 
			}
    	});
    	this.moviePlayer.start();
    }
    
    private void initPushService() {
		PushRegistration pr = new PushRegistration();
		pr.register(this);
    }
    
	/**
	 * Finishes the activity only after the user confirms in a dialog.
	 */
	private void confirmExit()
	{
		new AlertDialog.Builder(context)
		.setTitle("確認")
		.setMessage("スマートボーイズ\n終了しますか？")
     
		.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
                 finish();
		 }
		})
		.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create()
		.show();
	}

	/**
	 * Back action outside the movie tab. In shop mode it steps back through shop history.
	 * Otherwise it steps back through the in-app page's history and closes the page when there is
	 * none. With nothing open it asks to exit.
	 */
	public void handleBack() {
		if (viewMode == SHOP_MODE) {
			WebView webView = (WebView)findViewById(R.id.webViewShop);
			if (webView.canGoBack())
				webView.goBack();
			else 
				confirmExit();
		} else {
			if ( mainWeb != null ) {
				if (mainWeb.webView.canGoBack())
					mainWeb.webView.goBack();
				else {
					if ( closeMainWeb() == false )
						confirmExit();
				}
				return;
			}
			confirmExit();
		}
	}
	/**
	 * Back action on the movie tab. An open saved-items page is closed first. Because
	 * setMyboVisibleLayout resets navDepth to 0, the next press after that asks to exit. Otherwise
	 * depth 2 returns to the categories and depth 3 returns to the story list.
	 */
	public void handleBackPress() {
		if ( myboWebVisible ) {
			setMyboVisibleLayout(true);
			WebView wv = (WebView)findViewById(R.id.webViewMybo);
			wv.setVisibility(View.INVISIBLE);
			wv.setEnabled(false);
			myboWebVisible = false;
			return;
		}
		if ( navDepth <= 1 ) {
			confirmExit();
		} else if ( navDepth == 2 ) {
			showProductList();
		} else if ( navDepth == 3 ) {
	    	TextView tv = (TextView)findViewById(R.id.textViewHead);
	    	openCategory(categoryIndex, tv.getText().toString());
		}
	}
	
	/**
	 * Implemented in the native library loaded by the static block; its value is passed to
	 * PlayActivity as the intentkey extra.
	 */
	public native String getIntentdata();
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Play results are handled here; every other request code is passed on to purchaseUtil.
		if ( requestCode == REQUEST_PLAY ) {
			restoreAfterPlay(resultCode);
			return;
		}
		if ( this.purchaseUtil != null )
			this.purchaseUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Home tab: closes the in-app page, hides the shop and saved-items views and clears the
	 * offline state. The catalog layout is not touched.
	 */
	public void onClickButton01(View view) {
		this.viewMode = HOME_MODE;
		closeMainWeb();
		setShopVisible(false);
		setMyboVisibleLayout(false);
		findViewById(R.id.NoConnect).setVisibility(View.INVISIBLE);
		trackScreen("HomeView");
		connectError = false;
	}

	/**
	 * Movie tab: clears the saved-items page history, selects the movie button, then refetches the
	 * catalog through loadMybo.
	 */
	public void onClickButton03(View v) {
		this.viewMode = MYBO_MODE;
		WebView wv = (WebView)findViewById(R.id.webViewMybo);
		wv.clearHistory();
		this.tabIndex = 0;
		Button button1 = (Button)findViewById(R.id.button1);
		Button button2 = (Button)findViewById(R.id.button2);
		button1.setBackgroundColor(getResources().getColor(R.color.darkgrey));
		button2.setBackgroundColor(getResources().getColor(R.color.ltgrey));
		loadMybo();
		trackScreen("MyboView");
	}

	/**
	 * Shop tab: hides the other views, turns zoom controls on, clears history and loads the shop
	 * start page.
	 */
	public void onClickButton05(View view) {
		this.viewMode = SHOP_MODE;
		this.setMyboVisibleLayout(false);
		this.setMainWebVisible(false);
		this.setShopVisible(true);
		WebView wv = (WebView)findViewById(R.id.webViewShop);
		wv.requestFocus();
		WebSettings setting = wv.getSettings();
		setting.setBuiltInZoomControls(true);
	    wv.clearHistory();
		wv.loadUrl("https://app.example/smartboys/webapp/shop/");
		connectError = false;
		trackScreen("shopView");
	}

	public void onClickButtonMyboMovie(View v) {
		this.tabIndex = 0;
		Button button1 = (Button)findViewById(R.id.button1);
		Button button2 = (Button)findViewById(R.id.button2);
		button1.setBackgroundColor(getResources().getColor(R.color.darkgrey));
		button2.setBackgroundColor(getResources().getColor(R.color.ltgrey));
		this.loadMybo();
	}

	/**
	 * News tab: swaps the button colours and lists saved entries without refetching the catalog.
	 */
	public void onClickButtonMyboNews(View v) {
		this.tabIndex = 1;
		Button button1 = (Button)findViewById(R.id.button1);
		Button button2 = (Button)findViewById(R.id.button2);
		button1.setBackgroundColor(getResources().getColor(R.color.ltgrey));
		button2.setBackgroundColor(getResources().getColor(R.color.darkgrey));
		this.showMyboList();
	}

	/**
	 * view is the tapped header cell; its URL is read from a TextView inside it, and the cell's
	 * new badge is hidden after the page opens.
	 */
	public void onClickHeadLeft(View view) {
		CharSequence url = ((TextView) view.findViewById(R.id.sendURLl)).getText();
		this.loadWebUrl(url.toString());

        ((ImageView) view.findViewById(R.id.NewimageL)).setVisibility(View.GONE);
	}

	public void onClickHeadRight(View view) {
		CharSequence url = ((TextView) view.findViewById(R.id.sendURLr)).getText();
		this.loadWebUrl(url.toString());

        ((ImageView) view.findViewById(R.id.NewimageR)).setVisibility(View.GONE);
	}

	/**
	 * Opens the help page in the in-app view and hides its main_web_head bar.
	 */
	public void onClickHomeHelp(View view) {
		setMyboVisibleLayout(false);
		connectError = false;
		this.loadWebUrl("https://app.example/smartboys/news/help/");
		LinearLayout bl = (LinearLayout)findViewById(R.id.main_web_head);
		bl.setVisibility(View.GONE);
		trackScreen("HelpView");
	}

	public void onClickHomeSearch(View view) {
		setMyboVisibleLayout(false);
		connectError = false;
		this.loadWebUrl("https://app.example/smartboys/news/search/");
		trackScreen("SearchView");
	}

	public void onClickMybo(View view) {
		this.bridge.saveMybo();
	}

	/**
	 * The button's id is used as the row position. On the movie tab, depth 2 targets the story's
	 * first episode and depth 3 the sorted episode; other depths are ignored. On the news tab the
	 * id selects a saved entry.
	 */
	public void onClickMyboDelete(View view) {
		int index = view.getId();
		if ( tabIndex == 0 ) {
			Episode episode;
			if ( this.navDepth ==  2 ) {
				List<Category2> stories = this.loadTask.categories.get(this.categoryIndex).stories;
				episode = stories.get(index).topics.get(0);
			} else if ( this.navDepth == 3 )
				episode = this.items[index];
			else
				return;
			this.moviePath = episode.movieUrlLarge;
			this.confirmDeleteMovie();
		} else {
			this.confirmDeleteMybo(index);
		}
	}

	/**
	 * Shows the help page inside webViewMybo, so the next back press on the movie tab closes it.
	 */
	public void onClickMyboHelp(View view) {
		setMyboVisibleLayout(false);
		WebView wv = (WebView)findViewById(R.id.webViewMybo);
		connectError = false;
		wv.loadUrl("https://app.example/smartboys/news/help/");
        wv.setVisibility(View.VISIBLE);
        wv.setEnabled(true);
        myboWebVisible = true;
		trackScreen("HelpView");
	}

	/**
	 * Assumes an in-app page is open, because mainWeb is dereferenced directly.
	 */
	public void onClickRefresh(View view) {
		this.mainWeb.webView.reload();
	}

	/**
	 * Shares the text provided by the bridge as plain text through the system chooser.
	 */
	public void onClickShare(View view) {
		String text = this.bridge.ShareText();
		startActivity(new Intent(android.content.Intent.ACTION_SEND)
	    .setType("text/plain")
	    .putExtra(android.content.Intent.EXTRA_TEXT, text));
	}

	/**
	 * Builds the screen in a fixed order. context and both layouts come first. The security
	 * provider check can end the activity early. Purchase state is loaded before the purchase
	 * helper. progressDialog is created before loadNews shows it, and bridge is created before
	 * setupShopWebView uses it.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		context = this;

		setupHomeLayout();
		setupCatLayout();

		// On KitKat and earlier the security provider is updated through Google Play services. A
		// repairable error shows a notification and closes the activity; unavailable services just
		// close it.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
			try {
				ProviderInstaller.installIfNeeded(this);
			} catch (GooglePlayServicesRepairableException e) {
				GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), this);
				finish();
				return;
			} catch (GooglePlayServicesNotAvailableException e) {
				finish();
				return;
			}
		}

    	FrameLayout fl = (FrameLayout)this.findViewById(R.id.NoConnect);
		fl.setVisibility(View.INVISIBLE);
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.myboMainView);
		rl.setVisibility(View.INVISIBLE);
		PurchaseStore.getInstance().load();
		purchaseUtil = new PurchaseUty();
		purchaseUtil.setContext(this);
		initPushService();

    	progressDialog = new ProgressDialog(this);
		this.viewMode = HOME_MODE;
    	
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
			.build();
		ImageLoader.getInstance().init(config);

        moviePath = "";
        
    	loadCatalog();
    	loadNews();
    	WebView wv = (WebView)findViewById(R.id.webViewMybo);
        wv.setVerticalScrollbarOverlay(true);
        wv.setVisibility(View.INVISIBLE);
        wv.setEnabled(false);
        myboWebVisible = false;
        WebSettings webSettings = wv.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/SumaboV2 /SumaboV3 /SumaboV4");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        
        this.bridge = new JsLinkHandler(this);
        connectError = false;

    	mainHandler = new Handler();
		// Push and page events from the bridge. A push sets moviePath and selectedId, then plays a
		// free or already bought movie, or starts the purchase for its product.
		this.bridge.addLisener(new PushListener() {
			@Override
			public void onPushRefresh() {
				refreshOnUiThread();
			}

			@Override
			public void onPushReceived(String url, String purchased, String suffix, final String id) {
				Log.v("push",url);
				moviePath = url;
				selectedId = id;
				// "1" marks a paid movie; its product id is a fixed prefix followed by suffix.
				if ( purchased.equals("1") ) {
					PurchaseStore purchaseStore =  PurchaseStore.getInstance();
					String productId = "jp.co.branenia.gentoshacomics.smartboys_product" + suffix;
					if ( purchaseStore.isPurchased(productId) ) {
						playMovie();
					} else {
						// A local spinner covers the purchase and is dismissed in both callbacks.
						// On success a dialog asks the user to tap play again instead of playing
						// automatically.
						final ProgressDialog progress = new ProgressDialog(context);
						progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progress.setCancelable(true);
						progress.show();
	 		 			purchaseUtil.setListener(new PurchaseCallback() {
							@Override
							public void onPurchaseSuccess() {
								progress.dismiss();
								AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

								// Setting Dialog Title
								alertDialog2.setTitle("確認");
						 
								// Setting Dialog Message
								alertDialog2.setMessage("購入情報を更新しました。\nもう一度、視聴ボタンをタップしてください。");
								// Setting Positive "Yes" Button
								alertDialog2.setPositiveButton("確認",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								    }
								});
						 
								alertDialog2.create();
								// Showing Alert Message
								alertDialog2.show();
						    	purchaseUtil.setListener(null);
							}

							@Override
							public void onPurchaseFailure() {
								progress.dismiss();
								purchaseUtil.setListener(null);
							}
	 		 			});
	 		 			purchaseUtil.purchase(MainActivity.this, productId);
					}
				} else {
					playMovie();
				}
			}
			
			@Override
			public void onFavoriteReady() {
				// 共有とお気に入り追加ボタンを表示する
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						ImageView favorite = (ImageView)findViewById(R.id.imageFavo);
						if ( favorite != null )
							favorite.setVisibility(View.VISIBLE);

						ImageView share = (ImageView)findViewById(R.id.imageShare);
						if ( share != null )
							share.setVisibility(View.VISIBLE);
					}
					
				});
			}
		});

		// Client for webViewMybo. It shows the spinner and offline overlay like the shop client
		// but never makes the view visible itself; the click handlers do that.
		WebViewClient wc = new WebViewClient() {
            // ページ 読み込み開始時
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		    	
		    	FrameLayout fl = (FrameLayout)findViewById(R.id.NoConnect);
				fl.setVisibility(View.INVISIBLE);
		    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
            
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	connectError = true;
            } 
        
            // ページ 読み込み終了 
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
    			progressDialog.dismiss();
    			FrameLayout fl = (FrameLayout)findViewById(R.id.NoConnect);
				fl.setVisibility(connectError ? View.VISIBLE : View.INVISIBLE);
            }  
        
            // app.example の外のページはブリッジのない外部ブラウザで開く
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Uri.getHost returns null for URLs without a host, and equals then gives false,
				// so such URLs open outside the app as well.
				if ( "app.example".equals(Uri.parse(url).getHost()) ) {
					return false;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		};
		wv.addJavascriptInterface(this.bridge, "WebViewJavascriptBridge");
		wv.setWebViewClient(wc);
		this.setupShopWebView();
		
		DetectableKeyboardEventLayout layout = (DetectableKeyboardEventLayout)findViewById(R.id.mainmain);
		// Hides the bottom menu while the soft keyboard is shown and restores it when the keyboard
		// hides.
		DetectableKeyboardEventLayout.KeyboardListener kbListener = new DetectableKeyboardEventLayout.KeyboardListener() {
			@Override
			public void onKeyboardShown() {
				LinearLayout menu = (LinearLayout)findViewById(R.id.mainmenu);
				menu.setVisibility(View.GONE);
			}

			@Override
			public void onKeyboardHidden() {
				LinearLayout menu = (LinearLayout)findViewById(R.id.mainmenu);
				menu.setVisibility(View.VISIBLE);
			}
		};
		layout.setKeyboardListener(kbListener);
		trackScreen("HomeView");
    }
	
    @Override 
    public void onStart() { 
        super.onStart();
        // Paired with activityStop in onStop so analytics sees the activity's visible span.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override 
    protected void onStop() { 
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    	releaseMoviePlayer();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ( backgroundTask != null ) {
			backgroundTask.cancel(true);
		}
		com.google.android.gcm.GCMRegistrar.onDestroy( getApplicationContext() );
		// Dismisses the shared spinner so no dialog window remains attached to the destroyed
		// activity.
		progressDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every back press. Outside the movie tab, a visible catalog with no page over it
		// returns to home before any web history is used.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if (viewMode != MYBO_MODE) {
				if ( catShown && this.mainWeb == null ) {
					catShown = false;
					catLayout.setVisibility(View.INVISIBLE);
					homeLayout.setVisibility(View.VISIBLE);
				} else
					handleBack();
				return(true);
			} else {
				handleBackPress();
				return(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Opens the settings activity; any other menu item is left unhandled.
		if (id == R.id.setting) {
        	Intent intent = new Intent();
        	intent.setClass( this.context, settingsActivity.class);
        	this.context.startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * Callbacks for the home and catalog layouts; setupHomeLayout and setupCatLayout implement
	 * them.
	 */
	public interface HomeListener {
		void onReload();
		void onUrlOpen(String url);
		void onDownload(String catId, String categoryTitle);
	}

	/**
	 * Set on purchaseUtil for a single purchase; each implementation here clears it after either
	 * outcome.
	 */
	public interface PurchaseCallback {
		void onPurchaseSuccess();
		void onPurchaseFailure();
	}

	/**
	 * true lets playMovie start PlayActivity; false does nothing.
	 */
	public interface PlayCallback {
		void onPlayFinished(boolean result);
	}

	/**
	 * Implemented in onCreate and registered on the bridge to receive refresh, push and
	 * favorite-ready events.
	 */
	public interface PushListener {
		void onPushRefresh();
		void onPushReceived(String url, String purchased, String suffix, String id);
		void onFavoriteReady();
	}
}
