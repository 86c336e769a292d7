/*
 * Exposes methods that page JavaScript can call once this object is registered on a WebView. Two
 * of them only show a toast; the third posts work to the UI thread that runs a script function in
 * the same WebView and then shows a toast.
 */
package cn.com.zallavan;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class Android2JSBridge {

	private Context context;
	private WebView mWebView;

	public Android2JSBridge(Context context, WebView mWebView) {
		this.context = context;
		this.mWebView = mWebView;
	}

	/** 供javascript调用的无参数方法 */
	@JavascriptInterface
	public void jsCallJava() {
		Toast.makeText(context, "jsCallJava", Toast.LENGTH_LONG).show();
	}

	/** 供javascript调用的有参数方法 */
	@JavascriptInterface
	public void jsCallJavaWithText(String jsonText) {
		Toast.makeText(context, "jsCallJava---" + jsonText,
				Toast.LENGTH_LONG).show();
	}

	/** 供javascript调用在UI线程工作的方法 */
	@JavascriptInterface
	public void javaCallJs() {
		// The cast requires the context given to the constructor to be an Activity. The hop to the
		// UI thread is needed because JavaScript interface methods are invoked off the main
		// thread, and WebView calls must run on it.
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// LOAD JavaScript
				mWebView.loadUrl("javascript: window.showMyAlert(\"hahahahahouhouhou\")");
				Toast.makeText(context, "javaCallJs", Toast.LENGTH_LONG).show();
			}
		});
	}
}
