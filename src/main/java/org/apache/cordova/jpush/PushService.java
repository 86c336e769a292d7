/*
 * Turns an incoming push message into a system notification that opens CordovaApp on a route taken
 * from the message's extra JSON. A message is shown only when its text is non-empty and the stored
 * push setting is on. After posting, it asks the web view's JavaScript to set an unread flag. A
 * separate public method shows a one-button dialog with a title and text.
 */
package org.apache.cordova.jpush;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.com.zallavan.CordovaApp;
import cn.com.zallavan.R;

import org.apache.cordova.datautil.DataUtil;
import org.apache.cordova.utils.SharedPreferenceUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService {
	
	public static void onNotificationReceive(Context context, String title, String message, String ext) {
		pushNotificationMessage(context, title, message, ext);
	}
	
	private static void pushNotificationMessage(Context context, String title, String msgContent, String extraStr) {
		// A rejected message, with empty text or push turned off, posts nothing and sets no unread
		// flag.
		if(filterMessage(context, msgContent)) {
			Intent intent = new Intent();
			intent.putExtra("newMsg", true);
			// The route comes from getRoutPage, for example "myMessageDetailPage/42", or
			// "myMessagePage" when there is no id.
			intent.putExtra("pushPage", getRoutPage(context, extraStr));
			intent.setClass(context, CordovaApp.class);
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras with the newest route.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder messageNotification = new NotificationCompat.Builder(context);
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(msgContent);
			// A null or empty title falls back to the app_name string.
			messageNotification
			.setContentTitle(title != null && title.length() > 0 ? title : context.getString(R.string.app_name))
			.setContentText(msgContent).setSmallIcon(R.drawable.icon)
			.setContentIntent(pendingIntent).setAutoCancel(true).setTicker(msgContent)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
			.setStyle(bigTextStyle);
			// The fixed id 0 replaces any earlier notification posted with this id, so only the
			// latest message stays visible.
			notificationManager.notify(0, messageNotification.build());
			addNewMessageFlag(context);
		}
	}
	
	/**
	 * 消息过滤
	 */
	private static boolean filterMessage(Context context, String message) {
		// Returns true only when the text is non-empty and getPushStatus is true, which is also
		// its value when never set.
		if(message != null && message.length() > 0) {
			boolean pushStatus = SharedPreferenceUtils.getPushStatus(context);
			if(pushStatus) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	private static void addNewMessageFlag(Context context) {
		// mWebview is a static field on CordovaApp; when it is null, a Toast is shown instead of
		// the script call.
		if(CordovaApp.mWebview != null) {
			CordovaApp.mWebview.loadUrl("javascript: window.setUnreadFlag()");
		} else {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}
	}
	
	private static String getRoutPage(Context context, String messageExt) {
		if(messageExt != null && messageExt.length() > 0) {
			String bussMessageId = null;
			try {
				// A JSON parse failure or a missing key leaves the id null.
				// Example: {"bussMessageLogId":"42"} becomes "myMessageDetailPage/42".
				bussMessageId = new JSONObject(messageExt).optString("bussMessageLogId", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null id comes from an absent key or a parse failure and falls back to the list
			// page.
			if(bussMessageId != null) {
				return "myMessageDetailPage" + "/" + bussMessageId;
			} else {
				return "myMessagePage";
			}
		} else {
			return "myMessagePage";
		}
	}
	
	/**
	 * Nothing is shown for a null context; the builder uses DataUtil.context, while the button
	 * label is read from context.
	 */
	public static void onMessageAlertDialogShow(Context context, String title, String tip, String page) {
		if (context != null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(DataUtil.context);
			dialog.setTitle(title);
			dialog.setMessage(tip);
			dialog.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.show();	
		}
	}
}
