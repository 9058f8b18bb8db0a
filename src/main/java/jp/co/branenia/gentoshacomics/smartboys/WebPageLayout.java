/*
 * Inflates the main web layout and, once setup is called, configures its WebView and routes
 * navigation. mailto links open a mail composer pre-filled with device details. Portal links stay
 * in the WebView, with http forced to https, and every other URL opens in an external browser.
 * Page start, finish and error events show or hide a shared spinner dialog and the refresh,
 * favourite and share icons.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class WebPageLayout extends LinearLayout{
	
	/**
	 * Null until setup has run.
	 */
	public WebView webView;
	private Context context;
	private ProgressDialog progressDialog;
	private JsLinkHandler bridge;
	private boolean pageError;

	public WebPageLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.main_web_layout, this);
	}

	public void setup(Context context, JsLinkHandler linkHandler) {
		// One dialog is shared by all the callbacks below and is bound to the context passed to
		// setup, not the one given to the constructor.
		progressDialog = new ProgressDialog(context);
		this.context = context;
		this.bridge = linkHandler;
		
		webView = (WebView)findViewById(R.id.MainwebView);
		webView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = webView.getSettings();
		//キャッシュ設定
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.getUserAgentString();
		// Appends to the current agent string, so calling setup twice on the same view appends the
		// suffix twice.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + "/SumaboV2 /SumaboV3 /SumaboV4");
		//JavaScript有効化
		webSettings.setJavaScriptEnabled(true );
		//WebViewにJavascriptブリッジクラスを設定
		webView.addJavascriptInterface(bridge, "WebViewJavascriptBridge");
		//スクロール可能
		webView.setVerticalScrollbarOverlay(true);
		//ズーム設定
		webSettings.setBuiltInZoomControls(false);
		//WebPageを全体表示
		webSettings.setUseWideViewPort(true);
		//Viewにあわせて表示を調整
		webSettings.setLoadWithOverviewMode(true);
		//Viewにあわせて初期表示倍率を設定
		webView.setInitialScale(100);
		//Pluginを有効化
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// WebViewClient設定
		webView.setWebViewClient(new WebViewClient() {
			// 読み込み完了時ProgressDialogを消す
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the refresh icon comes back here; the favourite and share icons hidden in
				// onPageStarted stay hidden.
				progressDialog.dismiss();
				((ImageView)findViewById(R.id.imageRefresh)).setVisibility(VISIBLE);
			}

			// 読み込み開始時ProgressDialogを表示
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				((ImageView)findViewById(R.id.imageRefresh)).setVisibility(INVISIBLE);
				((ImageView)findViewById(R.id.imageFavo)).setVisibility(INVISIBLE);
				((ImageView)findViewById(R.id.imageShare)).setVisibility(INVISIBLE);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				// Cancelling closes only the dialog; the WebView keeps loading.
				progressDialog.show();
			}
			
			//エラー発生時
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressDialog.dismiss();
				pageError = true;
				((ImageView)findViewById(R.id.imageRefresh)).setVisibility(VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The address is taken from the mailto link and the page is reloaded; returning
				// true keeps the WebView from loading the mailto URL itself.
				if (url.startsWith("mailto:")) {
					MailTo mailTo = MailTo.parse(url);
					Intent intent = createMailIntent(context,mailTo.getTo());
					context.startActivity(intent);
					view.reload();
					return true;
				} else if(url.startsWith("http://portal.example") == true || url.startsWith("https://portal.example") == true){
					boolean upgraded = false;
					if(url.startsWith("http://portal.example") == true){
						// ポータルは常にhttpsで読み込む
						url = "https://" + url.substring("http://".length());
						upgraded = true;
					}
					if(url.startsWith("https://portal.example/app/news/shoplist/") == false){
						// ショップリストも他のページと同様に扱う
						url.startsWith("https://portal.example/shoplist/");
					}
					pageError = true;
					// A rewritten URL must be loaded explicitly, because returning false would
					// load the original http address. An https link falls through so that the
					// WebView loads it once.
					if(upgraded == true){
						// 書き換えたURLだけを読み込む（httpsのままならWebViewが読むので二重にしない）
						view.loadUrl(url);
						return true;
					}
					// The default returns false, so the WebView loads the URL itself.
					return super.shouldOverrideUrlLoading(view, url);
				} else{
					// ブラウザーを起動する
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
                    return true;
				}
				
			}

		});
	}

	public static Intent createMailIntent(Context context, String mailTo) {
		// ACTION_SENDTO with a mailto URI sends the intent to mail apps. The body lists product,
		// model, OS release and app name, then a prompt asking for the inquiry.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + mailTo));
		StringBuilder body = new StringBuilder();
		body.append("製品名:" + android.os.Build.PRODUCT + "\n");
		body.append("モデル:" + android.os.Build.MODEL + "\n");
		body.append("OS Ver:" + android.os.Build.VERSION.RELEASE);
		String contact = body.toString();
		contact += "\nアプリ:"+context.getString(R.string.app_name)+"\n\n【お問い合わせ内容をご記入ください】";
		intent.putExtra(Intent.EXTRA_TEXT, contact);
		return intent;
	}

}
