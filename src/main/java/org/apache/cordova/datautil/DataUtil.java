package org.apache.cordova.datautil;

import android.content.Context;

import org.apache.cordova.CallbackContext;

/**
 * State shared between the native activity and the web page's plugins.
 */
public class DataUtil {
	/** The running CordovaApp, for dialogs built outside it. */
	public static Context context;
	/** The page the web app routes to once it has started. */
	public static String nextRoutPage;
	/** Where the contact picker's result goes. */
	public static CallbackContext selectContactCallback;
}
