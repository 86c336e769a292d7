/*
 * Checks how CordovaApp starts and how it reacts to launch intents. Intents are resolved through
 * the package manager, so the manifest's intent filters are tested as well. A route found at
 * launch is kept in DataUtil.nextRoutPage while the start page loads, whereas one arriving through
 * onNewIntent in a running app is sent to the page at once as a window.rout2Page call. The @Before
 * reset keeps one test's route from leaking into the next through that static field. Calls into
 * the push and analytics libraries are checked through their log output.
 */
package cn.com.zallavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.Scanner;

import org.apache.cordova.datautil.DataUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * URL loaded at setup; the last loaded URL stays this whenever no route is sent.
	 */
	private static final String START_PAGE = "file:///android_asset/www/index.html";

	@Before
	public void clearRoute() {
		DataUtil.nextRoutPage = null;
	}

	/** Resolves the intent through the manifest, as the system would, and starts the activity. */
	private static ActivityController<CordovaApp> start(Intent intent) {
		// Fails if no activity matches the intent or a different one does; the explicit class name
		// then makes the controller start exactly what resolution picked.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(CordovaApp.class.getName(), info.activityInfo.name);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Robolectric.buildActivity(CordovaApp.class, intent).setup();
	}

	private static Intent deepLink(String query) {
		// Everything after ? is the payload, a JSON object with page and id, given raw or
		// percent-encoded.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("gzlguide://open?" + query));
	}

	private static String lastUrl() {
		return shadowOf(CordovaApp.mWebview).getLastLoadedUrl();
	}

	@Test
	public void launcherIntentStartsCordovaAppWithStartPage() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("cn.com.zallavan");
		CordovaApp app = start(main).get();

		assertEquals(START_PAGE, lastUrl());
		// The start page must define window.rout2Page, the function routes are sent to.
		assertTrue(new Scanner(app.getAssets().open("www/index.html")).useDelimiter("\\A").next().contains("window.rout2Page"));
		// The WebView is the activity's only content child, DataUtil.context is the activity, the
		// bridge is registered under Android2JSBridge, and a plain launch sets no route.
		assertSame(CordovaApp.mWebview, ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
		assertSame(app, DataUtil.context);
		assertNotNull(shadowOf(CordovaApp.mWebview).getJavascriptInterface("Android2JSBridge"));
		assertNull(DataUtil.nextRoutPage);
	}

	@Test
	public void deepLinkRoutesAtLaunchAndInRunningApp() {
		// The percent-encoded query holds page goodsPage and id 42, joined into the route
		// goodsPage/42 and kept for later because the page has not loaded yet.
		ActivityController<CordovaApp> app = start(deepLink("%7B%22page%22%3A%22goodsPage%22%2C%22id%22%3A%2242%22%7D"));
		assertEquals("goodsPage/42", DataUtil.nextRoutPage);
		assertEquals(START_PAGE, lastUrl());

		app.newIntent(deepLink("{\"page\":\"shopPage\",\"id\":\"7\"}"));
		// The route is passed as a JSON-quoted string, in which the slash is written as \/.
		assertEquals("javascript: window.rout2Page(\"shopPage\\/7\")", lastUrl());
	}

	@Test
	public void pushPageExtraRoutesAtLaunchAndInRunningApp() {
		// An explicit intent with a pushPage extra, like the one a notification tap carries,
		// routes to that page with no URI at all.
		Intent tap = new Intent(RuntimeEnvironment.getApplication(), CordovaApp.class);
		ActivityController<CordovaApp> app = Robolectric.buildActivity(CordovaApp.class,
				new Intent(tap).putExtra("pushPage", "myMessagePage")).setup();
		assertEquals("myMessagePage", DataUtil.nextRoutPage);

		app.newIntent(new Intent(tap).putExtra("pushPage", "myMessageDetailPage/5"));
		assertEquals("javascript: window.rout2Page(\"myMessageDetailPage\\/5\")", lastUrl());
	}

	@Test
	public void badDeepLinksChangeNothing() {
		// Empty query, non-JSON text, JSON without id and JSON without page: none of them sets a
		// route at launch or loads anything in the running app.
		String[] queries = { "", "not json", "{\"page\":\"goodsPage\"}", "{\"id\":\"42\"}" };
		for (String query : queries) {
			ActivityController<CordovaApp> app = start(deepLink(query));
			assertNull(query, DataUtil.nextRoutPage);
			app.newIntent(deepLink(query));
			assertEquals(query, START_PAGE, lastUrl());
		}
	}

	@Test
	public void resumeAndPauseReachPushAndAnalytics() {
		ActivityController<CordovaApp> app = Robolectric.buildActivity(CordovaApp.class).setup();
		app.pause();
		for (String tag : new String[] { "JPushInterface", "MobclickAgent" }) {
			// Setup then pause gives the push and analytics libraries one onResume then one
			// onPause, and pause alone is enough for the tracker's activityStop to be logged.
			assertEquals(tag, "[onResume, onPause]", messages(tag));
		}
		assertEquals("[setContext, activityStart, activityStop]", messages("EasyTracker"));
	}

	/**
	 * Joins a tag's log messages in order, leaving out init so the expected lists don't depend on
	 * whether init was logged.
	 */
	private static String messages(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (!item.msg.equals("init")) {
				sb.append(sb.length() > 0 ? ", " : "").append(item.msg);
			}
		}
		return "[" + sb + "]";
	}
}
