// Stand-in for the PhoneGap barcode scanner plugin (not served by a reachable registry): only the
// callback that the plugin's scan call sets and CordovaApp answers.
package com.phonegap.plugins.barcodescanner;

import org.apache.cordova.CallbackContext;

public class BarcodeScanner {
	public static CallbackContext callbackContext;
}
