// Stand-in for Apache Cordova's CordovaActivity (the framework is not served by a reachable registry):
// only what CordovaApp uses. init() makes the app's WebView and shows it; loadUrl() loads a page in it.
package org.apache.cordova;

import android.app.Activity;
import android.webkit.WebView;

public class CordovaActivity extends Activity {
	protected WebView appView;
	protected String launchUrl = "file:///android_asset/www/index.html";

	public void init() {
		appView = new WebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		setContentView(appView);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
