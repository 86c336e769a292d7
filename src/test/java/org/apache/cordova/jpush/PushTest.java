/*
 * Covers PushService's notification and alert-dialog helpers and the settings kept by
 * SharedPreferenceUtils, using a running CordovaApp as the context. A received push posts one
 * notification whose tap intent opens CordovaApp with a pushPage extra naming the page to route
 * to, and asks the main page to set its unread flag. Tests read posted notifications from the
 * NotificationManager's shadow. The push status stored in the settings decides whether a push
 * posts anything at all.
 */
package org.apache.cordova.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.zallavan.CordovaApp;

import org.apache.cordova.utils.SharedPreferenceUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private CordovaApp app;
	private NotificationManager notifications;

	@Before
	public void startApp() {
		app = Robolectric.buildActivity(CordovaApp.class).setup().get();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification posted() {
		// Asserts that exactly one notification is posted, so a test that posts again must cancel
		// the first.
		assertEquals(1, shadowOf(notifications).size());
		return shadowOf(notifications).getNotification(0);
	}

	private static Intent tapIntent(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushPostsNotificationAndFlagsUnread() {
		// The extras JSON's bussMessageLogId picks the detail page, here 42 giving
		// myMessageDetailPage/42.
		PushService.onNotificationReceive(app, "Sale", "Today only", "{\"bussMessageLogId\":\"42\"}");

		Notification notification = posted();
		assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Today only", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(CordovaApp.class.getName(), tapIntent(notification).getComponent().getClassName());
		assertEquals("myMessageDetailPage/42", tapIntent(notification).getStringExtra("pushPage"));
		assertEquals("javascript: window.setUnreadFlag()", shadowOf(CordovaApp.mWebview).getLastLoadedUrl());
	}

	@Test
	public void pushDefaultsAndFilters() {
		// An empty title falls back to app_name, and empty extras route to the message list page
		// myMessagePage.
		PushService.onNotificationReceive(app, "", "Hello", "");
		assertEquals(app.getString(cn.com.zallavan.R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("myMessagePage", tapIntent(posted()).getStringExtra("pushPage"));
		notifications.cancelAll();

		// Empty content posts nothing, and once push status is false a complete push posts nothing
		// either, so the count stays zero.
		PushService.onNotificationReceive(app, "Sale", "", "");
		SharedPreferenceUtils.setPushStatus(app, false);
		PushService.onNotificationReceive(app, "Sale", "Today only", "");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void alertDialogShowsAndCloses() {
		// A null context shows no dialog instead of failing.
		PushService.onMessageAlertDialogShow(null, "Notice", "Read me", "myMessagePage");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PushService.onMessageAlertDialogShow(app, "Notice", "Read me", "myMessagePage");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Read me", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		// Pressing the positive button and idling the main looper dismisses the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void settingsKeepValuesWithDefaults() {
		// Defaults: push on, every string empty, unread count 0.
		assertTrue(SharedPreferenceUtils.getPushStatus(app));
		assertEquals("", SharedPreferenceUtils.getPushMsg(app));
		assertEquals("", SharedPreferenceUtils.getUserId(app));
		assertEquals("", SharedPreferenceUtils.getUserToken(app));
		assertEquals(0, SharedPreferenceUtils.getUnreadMsgNum(app));

		SharedPreferenceUtils.setPushStatus(app, false);
		SharedPreferenceUtils.setPushMsg(app, "msg");
		SharedPreferenceUtils.setUserId(app, "u1");
		SharedPreferenceUtils.setUserToken(app, "t1");
		SharedPreferenceUtils.setUnReadMsgNum(app, 3);

		assertFalse(SharedPreferenceUtils.getPushStatus(app));
		assertEquals("msg", SharedPreferenceUtils.getPushMsg(app));
		assertEquals("u1", SharedPreferenceUtils.getUserId(app));
		assertEquals("t1", SharedPreferenceUtils.getUserToken(app));
		assertEquals(3, SharedPreferenceUtils.getUnreadMsgNum(app));
		// The five setters leave five entries in the push_setting preferences file.
		assertEquals(5, app.getSharedPreferences("push_setting", Context.MODE_PRIVATE).getAll().size());
	}
}
