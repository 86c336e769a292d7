/*
 * Static getters and setters over one private SharedPreferences file named by
 * Perference.PUSH_SETTING, opened again on each call. Each setter writes with commit(), which
 * finishes the write before returning. Each getter supplies a default when its key was never
 * stored: true for the push status, an empty string for text values, and 0 for the unread count.
 */
package org.apache.cordova.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
	/*******推送状态******/
	public static void setPushStatus(Context context, Boolean status) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		// A null status throws NullPointerException when it is unboxed for putBoolean.
		mSP.edit().putBoolean(Perference.PUSH_STATUS, status).commit();
	}
	
	public static boolean getPushStatus(Context context) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		// The default of true keeps push on until setPushStatus(false) is stored, so PushService
		// shows messages on a fresh install.
		boolean status = mSP.getBoolean(Perference.PUSH_STATUS, true);
		return status;
	}
	
	/*******推送消息******/
	public static void setPushMsg(Context context, String pushMessage) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		mSP.edit().putString(Perference.PUSH_MSG, pushMessage).commit();
	}
	
	public static String getPushMsg(Context context) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		// Returns "" when no message was stored, so callers cannot tell an unset value from a
		// stored empty string.
		String msg = mSP.getString(Perference.PUSH_MSG, "");
		return msg;		
	}
	
	public static void setUserId(Context context, String userId) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		mSP.edit().putString(Perference.USER_ID, userId).commit();	
	}
	
	public static String getUserToken(Context context) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		String token = mSP.getString(Perference.USER_TOKEN, "");
		return token;		
	}
	
	public static void setUserToken(Context context, String userToken) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		mSP.edit().putString(Perference.USER_TOKEN, userToken).commit();	
	}
	
	public static String getUserId(Context context) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		String userId = mSP.getString(Perference.USER_ID, "");
		return userId;		
	}
	
	//设置消息未读数量
	public static void setUnReadMsgNum(Context context, int unReadMsgNum) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		mSP.edit().putInt(Perference.UNREAD_MSG_NUM, unReadMsgNum).commit();	
	}
	
	//获取消息未读数量
	public static int getUnreadMsgNum(Context context) {
		SharedPreferences mSP = context.getSharedPreferences(Perference.PUSH_SETTING, Context.MODE_PRIVATE);
		// Returns 0 when no count has been stored yet.
		int unReadMsgNum = mSP.getInt(Perference.UNREAD_MSG_NUM, 0);
		return unReadMsgNum;		
	}
}
