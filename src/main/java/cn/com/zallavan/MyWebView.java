/*
 * Activity that shows a URL passed in intent extras inside a WebView, with an optional title bar.
 * Page navigations are intercepted. A link with one of two call prefixes carries a URL-encoded
 * JSON command instead of a page, and the goBack command closes the activity, optionally routing
 * CordovaApp's WebView to a page first. Other links load in place, with flag=1 appended when the
 * flag extra allows it. In onCreate, extras must be read and the view found before the settings
 * are applied and the URL is loaded.
 */
package cn.com.zallavan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends Activity {

	private WebView myWebView;

	private String url = "";

	/**
	 * Stays true when there are no extras or when the flag extra equals "1". The WebViewClient
	 * reads it on every intercepted navigation.
	 */
	private boolean needFlag = true;

	public static final String TAG = "MyWebView";

	public static final String ARGS = "args";

	public static final String SUCCESS = "success";

	public static final String FAIL = "fail";
	
	public static final String GOBACK= "goBack";
	
	public static final String DEFAULT_FLAG = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		// getData also calls initView, which assigns myWebView. That is why it must run before
		// initWebSettings, which uses the view.
		getData();
		initWebSettings();
		myWebView.loadUrl(url);
	}

	@SuppressLint("NewApi")
	private void getData() {
		Bundle data = this.getIntent().getExtras();
		boolean isShowTitleBar = false;
		String titleName = "";
		if (data != null) {
			isShowTitleBar = data.getBoolean("isShowTitleBar", false);
			// The getString overload that takes a default value needs API 12, which the NewApi
			// suppression on this method covers.
			titleName = data.getString("titleName", "");
			url = data.getString("url", "");
			String flag = data.getString("flag", DEFAULT_FLAG);
			needFlag = needFlag(flag);
		}
		initView(isShowTitleBar, titleName);
	}

	private void initView(boolean isShowTitleBar, String titleName) {
		if (isShowTitleBar) {
			RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.top_banner_layout);
			ImageView backButton = (ImageView) findViewById(R.id.top_banner_left_iv);
			TextView title = (TextView) findViewById(R.id.top_banner_title);
			rLayout.setVisibility(View.VISIBLE);
			title.setText(titleName);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyWebView.this.finish();
				}
			});
		}
		myWebView = (WebView) findViewById(R.id.webView);
	}

	public class WebViewInterface {
		public WebViewInterface(MyWebView activity, WebView webview) {
		}

		public void onIntroductionClicked() {
		}

		public void onVerified() {
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initWebSettings() {
		WebViewClient webClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (needFlag) {
					// The flag is applied before prefix detection, so command URLs receive it too.
					// A URL without "?" gets ?flag=1, and one that already has a query gets
					// &flag=1.
					url += (url.contains("?") ? "&" : "?") + "flag=1";
				}
				boolean isLoadNewPage = true;
				String callPrefix = "nativecall://";
				String baiduCallPrefix = "http://goback/?a=";
				String prefix = "";
				String callURL = url;
				if (callURL.startsWith(callPrefix)) {
					prefix = callPrefix;
				} else if (callURL.startsWith(baiduCallPrefix)) {
					prefix = baiduCallPrefix;
				}
				if (prefix.length() > 0) {
					isLoadNewPage = false;
					// The rest after the prefix is URL-decoded and parsed as JSON. getString
					// throws for a missing function, success, fail or args key, which jumps to the
					// catch and loads nothing.
					callURL = callURL.substring(prefix.length());
					try {
						callURL = URLDecoder.decode(callURL, "utf-8");
						JSONObject callInfo = new JSONObject(callURL);
						String service = callInfo.getString("function");
						// Returning false here lets the WebView load the URL itself.
						if (service.equals("")) {
							Log.d(TAG, "Missing function name");
							return (false);
						}
						// both callback ids must be present
						callInfo.getString(SUCCESS);
						callInfo.getString(FAIL);
						String args = callInfo.getString(ARGS);
						// Only goBack acts; other function names are parsed and then ignored.
						if (service.equals(GOBACK)) {
							closeThisWindow(args);
						}
					} catch (final JSONException e) {
						Log.d(TAG, "Error parsing JSON for the url %@"
								+ callURL);
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Ordinary links are loaded into this same view using the possibly flagged URL.
				// Returning true stops the WebView from handling them itself.
				if (isLoadNewPage) {
					view.loadUrl(url);
				}
				return true;
			}

		};
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// ws is the same settings object as webSettings, so the values set below replace the
		// earlier ones; for example, the layout ends up as NARROW_COLUMNS.
		final WebSettings ws = myWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(true);
		String ua = ws.getUserAgentString();
		if (null != ua) {
			// Prepends a fixed marker to the default user agent, which pages loaded here will see.
			ws.setUserAgentString("SFY-ANDROID " + ua);
		}
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ws.setAllowFileAccessFromFileURLs(false);
			ws.setAllowUniversalAccessFromFileURLs(false);

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

		}

		myWebView.setWebViewClient(webClient);

		// createInstance must come before CookieSyncManager.getInstance(), which throws if no
		// instance has been created.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance();
		CookieSyncManager.getInstance().sync();

		myWebView.requestFocusFromTouch();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Handles goBack arguments given as a JSON string. Empty args do nothing, and a missing or
	 * empty page just finishes the activity. With a page, an empty myRecommendCode routes
	 * CordovaApp's WebView through rout2Page; otherwise rout2PageWithContent receives the page and
	 * a JSON string holding myRecommendCode and pdId. Both routing calls need CordovaApp to have
	 * been created first.
	 */
	public void closeThisWindow(String args){
		if (args.length() == 0) {
			return;
		}

		String pageStr = null;
		JSONObject requestDic = null;
		String recommendCode = "";
		try {
			requestDic = new JSONObject(args);
			// If args is not JSON, requestDic and pageStr stay null and the activity just
			// finishes.
			pageStr = requestDic.getString("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(pageStr)) {
			this.finish();
		} else {
			try {
				recommendCode = requestDic.getString("myRecommendCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String urlid = null;
			try {
				urlid = requestDic.getString("pdId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(recommendCode)) 
				CordovaApp.mWebview.loadUrl("javascript: window.rout2Page(" + JSONObject.quote(pageStr) + ")");
			else {
				// For example, code ABC and pdId 5 give {"myRecommendCode":"ABC","pdId":"5"}. That
				// text is then quoted so it reaches the script as one string argument. If pdId is
				// missing, urlid stays null and the text null is written.
				String tempRecommendCode = "{\"myRecommendCode\":\""
						+ recommendCode + "\",\"pdId\":\"" + urlid + "\"" + "}";
				CordovaApp.mWebview
						.loadUrl("javascript: window.rout2PageWithContent("
								+ JSONObject.quote(pageStr) + "," + JSONObject.quote(tempRecommendCode) + ")");
			}
			this.finish();
		}
		
	}
	
	/**
	 * Only an exact match with DEFAULT_FLAG returns true; for example, "0" or "" gives false.
	 */
	public static boolean needFlag(String flag) {
		if (flag.equals(DEFAULT_FLAG))
			return true;
		else
			return false;

	}
	

}
