/*
 * String constants shared across the app. They include preference file and key names read by
 * SharedPreferenceUtils, server base URLs, a token name built from the app name, and signing key
 * values.
 */
package org.apache.cordova.utils;

public class Perference {
	public final static String AppName = "MobileApp";
	/**
	 * Evaluates to "MobileApp_Token".
	 */
	public final static String TokenName = AppName + "_Token";
	public final static String URL = "http://203.0.113.10/app/";
	public final static String MyCouponURL = "http://203.0.113.11/app/myCoupon/getCoupon.htm";
	public final static String UNREAD_MSG_NUM = "unread_msg_num";
	public final static String pushMessage = "\u00c3\u00a6\u00c5\u00bd\u00c2\u00a8\u00c3\u00a9\u00e2\u201a\u00ac\u00ef\u00bf\u00bd\u00c3\u00a8\u00ef\u00bf\u00bd\u00c2\u00a5\u00c3\u00a9\u00e2\u20ac\ufffd\u00e2\u201a\u00ac\u00c3\u00a5\u00c2\u00b9\u00c2\u00bf\u00c3\u00a5\u00e2\u20ac\u02dc\u00c5\u00a0"; 
	
	public final static String UserId = "UserId";
	public final static String UserToken = "UserToken";

	/**
	 * Name of the single SharedPreferences file that holds every key below, plus UNREAD_MSG_NUM.
	 */
	public final static String PUSH_SETTING = "push_setting";
	public final static String PUSH_STATUS = "push_status";
	public final static String PUSH_MSG = "push_msg";
	public final static String USER_ID = "user_id";
	public final static String USER_TOKEN = "user_token";
	public final static String SING_KEY = "YOUR_SIGN_KEY";
	public final static String DES_SING_KEY = "CHANGEME";
}
