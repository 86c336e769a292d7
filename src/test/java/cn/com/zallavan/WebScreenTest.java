package cn.com.zallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
	/**
	 * Already carries a query; the screen loads it unchanged as its first page.
	 */
	private static final String PAGE = "http://example.org/help?x=1";

	@Before
	public void startApp() {
		Robolectric.buildActivity(CordovaApp.class).setup();
	}

	private static MyWebView open(Intent intent) {
		return Robolectric.buildActivity(MyWebView.class, intent.putExtra("url", PAGE)).setup().get();
	}

	private static MyWebView open() {
		return open(new Intent(RuntimeEnvironment.getApplication(), MyWebView.class));
	}

	private static WebView webView(MyWebView screen) {
		return (WebView) screen.findViewById(R.id.webView);
	}

	/** Follows a link in the screen as the WebView would. */
	private static boolean follow(MyWebView screen, String url) {
		// True means the client handled the URL itself rather than letting the WebView load it.
		return shadowOf(webView(screen)).getWebViewClient().shouldOverrideUrlLoading(webView(screen), url);
	}

	/**
	 * URL-encodes the call JSON after the prefix, as the page would; inside it, args is itself a
	 * JSON string.
	 */
	private static String goBack(String prefix, String call) throws Exception {
		return prefix + URLEncoder.encode(call, "utf-8");
	}

	private static String mainUrl() {
		return shadowOf(CordovaApp.mWebview).getLastLoadedUrl();
	}

	@Test
	public void webScreenShowsPageAndTitleBar() {
		// Both extras are needed for the banner: isShowTitleBar shows it and titleName fills its
		// title.
		MyWebView screen = open(new Intent(RuntimeEnvironment.getApplication(), MyWebView.class)
				.putExtra("titleName", "Help").putExtra("isShowTitleBar", true));
		assertEquals(PAGE, shadowOf(webView(screen)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_banner_layout).getVisibility());
		assertEquals("Help", ((TextView) screen.findViewById(R.id.top_banner_title)).getText().toString());

		// The banner's left icon closes the screen; without isShowTitleBar the banner is hidden.
		screen.findViewById(R.id.top_banner_left_iv).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(View.GONE, open().findViewById(R.id.top_banner_layout).getVisibility());
	}

	@Test
	public void goBackCallClosesScreenAndRoutesMainPage() throws Exception {
		MyWebView screen = open();
		// Args holding only page route the main page with rout2Page and that page.
		assertTrue(follow(screen, goBack("nativecall://",
				"{\"function\":\"goBack\",\"success\":\"s\",\"fail\":\"f\",\"args\":\"{\\\"page\\\":\\\"homePage\\\"}\"}")));
		assertTrue(screen.isFinishing());
		assertEquals("javascript: window.rout2Page(\"homePage\")", mainUrl());

		screen = open();
		// Args other than page go on as a JSON string with page removed, through
		// rout2PageWithContent.
		follow(screen, goBack("http://goback/?a=", "{\"function\":\"goBack\",\"success\":\"s\",\"fail\":\"f\","
				+ "\"args\":\"{\\\"page\\\":\\\"goodsPage\\\",\\\"myRecommendCode\\\":\\\"R7\\\",\\\"pdId\\\":\\\"9\\\"}\"}"));
		assertTrue(screen.isFinishing());
		assertEquals("javascript: window.rout2PageWithContent(\"goodsPage\",\"{\\\"myRecommendCode\\\":\\\"R7\\\",\\\"pdId\\\":\\\"9\\\"}\")", mainUrl());
	}

	@Test
	public void goBackWithoutPageOnlyClosesAndIncompleteCallDoesNothing() throws Exception {
		MyWebView screen = open();
		// Empty args close the screen without routing, so the main page keeps its start page.
		follow(screen, goBack("nativecall://", "{\"function\":\"goBack\",\"success\":\"s\",\"fail\":\"f\",\"args\":\"{}\"}"));
		assertTrue(screen.isFinishing());
		assertEquals("file:///android_asset/www/index.html", mainUrl());

		screen = open();
		// A call without a success field is ignored: the screen stays open on its first page.
		follow(screen, goBack("nativecall://", "{\"function\":\"goBack\",\"fail\":\"f\",\"args\":\"{\\\"page\\\":\\\"homePage\\\"}\"}"));
		assertFalse(screen.isFinishing());
		assertEquals(PAGE, shadowOf(webView(screen)).getLastLoadedUrl());
	}

	@Test
	public void ordinaryLinkLoadsInScreen() {
		MyWebView screen = open();
		// Here &flag=1 is appended after the link's own query; a flag extra of 0 leaves links
		// unchanged.
		assertTrue(follow(screen, "http://example.org/next?y=2"));
		assertEquals("http://example.org/next?y=2&flag=1", shadowOf(webView(screen)).getLastLoadedUrl());
		assertFalse(screen.isFinishing());

		screen = open(new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("flag", "0"));
		follow(screen, "http://example.org/next?y=2");
		assertEquals("http://example.org/next?y=2", shadowOf(webView(screen)).getLastLoadedUrl());
	}

	@Test
	public void bridgeCallsFromThePage() {
		// Each bridge method shows its name as a toast; jsCallJavaWithText adds --- and the text,
		// and javaCallJs also calls window.showMyAlert on the main page.
		Android2JSBridge bridge = (Android2JSBridge) shadowOf(CordovaApp.mWebview).getJavascriptInterface("Android2JSBridge");
		bridge.jsCallJava();
		assertEquals("jsCallJava", ShadowToast.getTextOfLatestToast());
		bridge.jsCallJavaWithText("{\"a\":1}");
		assertEquals("jsCallJava---{\"a\":1}", ShadowToast.getTextOfLatestToast());
		bridge.javaCallJs();
		assertEquals("javaCallJs", ShadowToast.getTextOfLatestToast());
		assertEquals("javascript: window.showMyAlert(\"hahahahahouhouhou\")", mainUrl());
	}
}
