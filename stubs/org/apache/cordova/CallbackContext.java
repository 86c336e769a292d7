// Stand-in for Apache Cordova's CallbackContext (the framework is not served by a reachable registry):
// each result goes to the page of its WebView as one javascript: call naming the callback id,
// whether it succeeded, and the message.
package org.apache.cordova;

import android.webkit.WebView;

import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final WebView webView;

	public CallbackContext(String callbackId, WebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success(String message) {
		sendResult(true, JSONObject.quote(message));
	}

	public void success(JSONObject message) {
		sendResult(true, message.toString());
	}

	public void error(String message) {
		sendResult(false, JSONObject.quote(message));
	}

	private void sendResult(boolean ok, String message) {
		webView.loadUrl("javascript: window.nativeCallback(" + JSONObject.quote(callbackId) + ", " + ok + ", " + message + ")");
	}
}
