/*
 * A WebView subclass that only keeps the context it was given; its three constructors forward to
 * WebView's, so it can be built from code, from layout inflation or with a default style.
 */
package jp.co.branenia.gentoshacomics.smartboys;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ContentsWebView extends WebView {

	private Context context;

	public ContentsWebView(Context context) {
		super(context);
		this.context = context;
	}

	//layout呼び出し時に呼ばれる。
	public ContentsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ContentsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
}
