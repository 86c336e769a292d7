/*
 * Cordova activity that hosts the app's main WebView, registers the JavaScript bridge and starts
 * the push SDK. A route taken from a deep-link URI or a push extra is either stored for the page
 * to read on a cold start or sent to the running page through window.rout2Page. Activity results
 * for contact picking and barcode scanning are turned into JSON and passed to plugin callbacks
 * held in static fields of DataUtil and BarcodeScanner. The WebView is also published statically
 * so MyWebView can route this page when it closes.
 */
package cn.com.zallavan;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.google.analytics.tracking.android.EasyTracker;
import com.phonegap.plugins.barcodescanner.BarcodeScanner;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.datautil.DataUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaApp extends CordovaActivity {

	/**
	 * Display name of the contact picked most recently. It is kept in a field because the choice
	 * dialogs run after onActivityResult has returned, and they use it both as their title and in
	 * the callback.
	 */
	String contactName="";
	/**
	 * Set at the end of onCreate and read by MyWebView.closeThisWindow, so it stays null until
	 * this activity has been created.
	 */
	public static WebView mWebview = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.init();
		DataUtil.context = this;
		// Registered before the first loadUrl, because an added JavaScript interface only becomes
		// visible to pages after the next load.
		appView.addJavascriptInterface(new Android2JSBridge(this, appView), "Android2JSBridge");
		JPushInterface.init(getApplicationContext());
		// On a cold start the page has not loaded yet, so true makes getParams store the route
		// instead of calling into JavaScript.
		getParams(true);
		loadUrl(launchUrl);
		mWebview = appView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause mirrors these push and analytics calls, so keep the two methods in step.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getParams reads getIntent(), so the new intent must replace the launching one first.
		// Passing false routes the already running page directly.
		setIntent(intent);
		getParams(false);
	}

	/**
	 * Reads the route from one of two intent forms. The first is a URI with the custom scheme
	 * whose query string is itself a JSON object holding page and id; for example
	 * {"page":"detail","id":"7"} yields detail/7. The second is a pushPage string extra. When
	 * isFromOnCreate is set the route goes into DataUtil.nextRoutPage; otherwise it is sent to the
	 * loaded page.
	 */
	private void getParams(boolean isFromOnCreate) {
		Intent intent = getIntent();
		if (null == intent)
			return;
			String urlScheme = intent.getScheme();
			if(urlScheme!=null && urlScheme.equals("gzlguide")){
				 Uri uri = intent.getData();
				 String queryStr = uri.getQuery();
				 // The whole query string, not a single parameter, is parsed as JSON. A missing or
				 // empty query ends the method without routing.
				 if (queryStr==null || queryStr.length() <= 0)return;
					try {
			    		JSONObject jo = new JSONObject(queryStr);
			    		// optString returns an empty string for an absent key, so a missing page
			    		// or id fails the length check and nothing is routed.
			    		String page = jo.optString("page");
			    		String id = jo.optString("id");
			    		if(page.length()>0&&id.length()>0){
			    			if(isFromOnCreate){
			    				DataUtil.nextRoutPage = page+"/"+id;
			    			}else{
			    				// JSONObject.quote turns the route into a JSON string literal, so
			    				// any quotes in it stay inside the script argument.
			    				appView.loadUrl("javascript: window.rout2Page("+JSONObject.quote(page+"/"+id)+")");
			    			}
			    		}
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			    	}
			}else{
				// Any intent without the scheme lands here, including a plain launch. When the
				// extra is absent, the method simply returns.
				String nextPage = intent.getStringExtra("pushPage");
				if (null == nextPage ||nextPage.length() <= 0) return;
				if(isFromOnCreate){
					DataUtil.nextRoutPage = nextPage;
				}else{
					appView.loadUrl("javascript: window.rout2Page("+ JSONObject.quote(nextPage) + ")");
				}
			}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("############## onActivityResult REQUEST_CODE"
				+ requestCode);

		// The superclass sees the result first. The branches below then handle two request codes
		// of their own.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 8) {// 选取联系人回调
			if (data != null) {
				final ArrayList<String> userNumbers = new ArrayList<String>();
				final ArrayList<String> userEmails = new ArrayList<String>();
				ContentResolver cr = getContentResolver();
				Uri contactData = data.getData();
				Cursor cur = managedQuery(contactData, null, null, null, null);
				// Name and _ID come from the picked contact's URI. Every phone and email row with
				// that ID is then collected, and the two counts decide whether to answer at once
				// or ask the user to choose.
				cur.moveToFirst();
				contactName = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String id = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				// Phone and email rows are matched on CONTACT_ID through a selection string built
				// from the ID read above.
				Cursor phone = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = " + id, null, null);
				while (phone.moveToNext()) {
					String phoneNumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					userNumbers.add(phoneNumber);
				}
				phone.close();
				Cursor emails = cr.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID
								+ "=" + id, null, null);
				while (emails.moveToNext()) {
					String emailAddress = emails
							.getString(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					userEmails.add(emailAddress);
				}
				emails.close();
				// Having zero or one of each answers at once, with "" for a missing value. When
				// one side has several entries, showChoosingDialog lists that side and fixes the
				// other. For example, 3 numbers and 1 email lists the 3 numbers with that email
				// fixed, passing true because the list holds numbers.
				if (userNumbers.size() < 1 && userEmails.size() < 1) {
					selectContactCallBack(contactName, "", "");
				} else if (userNumbers.size() < 1 && userEmails.size() == 1) {
					selectContactCallBack(contactName, "", userEmails.get(0));
				} else if (userNumbers.size() < 1 && userEmails.size() > 1) {
					showChoosingDialog(userEmails, "", false);
				} else if (userNumbers.size() == 1 && userEmails.size() < 1) {
					selectContactCallBack(contactName, userNumbers.get(0), "");
				} else if (userNumbers.size() == 1 && userEmails.size() == 1) {
					selectContactCallBack(contactName, userNumbers.get(0),
							userEmails.get(0));
				} else if (userNumbers.size() == 1 && userEmails.size() > 1) {
					showChoosingDialog(userEmails, userNumbers.get(0), false);
				} else if (userNumbers.size() > 1 && userEmails.size() < 1) {
					showChoosingDialog(userNumbers, "", true);
				} else if (userNumbers.size() > 1 && userEmails.size() == 1) {
					showChoosingDialog(userNumbers, userEmails.get(0), true);
				} else if (userNumbers.size() > 1 && userEmails.size() > 1) {
					// Choice in two steps: the user picks a number here, then showChoosingDialog
					// picks an email with that number fixed. Cancel still goes on with the first
					// number.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CordovaApp.this);
					builder.setTitle(contactName)
							.setItems(
									userNumbers
											.toArray(new String[userNumbers
													.size()]),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											showChoosingDialog(userEmails,
													userNumbers.get(which),
													false);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											showChoosingDialog(userEmails,
													userNumbers.get(0), false);
										}
									}).create().show();
				}
			} else {
				// A null result means nothing was picked, which is reported through the stored
				// contact callback as an error.
				DataUtil.selectContactCallback
						.error(getString(R.string.search_contacts_failed));
			}
		}else if (requestCode == 195543262) {
			if (data != null) {
				// A result code of 100 carries the scanned text in the Code extra. The format is
				// always reported as the constant QR_CODE.
				if (resultCode == 100) {
					JSONObject obj = new JSONObject();
		            try {
		                obj.put("text", data.getStringExtra("Code"));
		                obj.put("format", "QR_CODE");
		                obj.put("cancelled", 0);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
					
					BarcodeScanner.callbackContext.success(obj);
		        } else if (resultCode == RESULT_CANCELED) {
		        	// A cancel is still sent as success, with cancelled set to 1 and text set to
		        	// "{}", so the script receives it as a normal result. Any other result code
		        	// goes to error.
		        	JSONObject obj = new JSONObject();
		            try {
		                obj.put("text", "{}");
		                obj.put("format", "QR_CODE");
		                obj.put("cancelled", 1);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
	            	BarcodeScanner.callbackContext.success(obj);
		        }else{
		        	BarcodeScanner.callbackContext.error("Unexpected error");
		        }
			}
		}
	
	}

	/**
	 * Builds the JSON reply by hand, passing each value through JSONObject.quote so quotes in a
	 * name keep the text valid. For example, ("Ann","123","") gives
	 * {"contactName":"Ann","contactNumber":"123","contactEmail":""}.
	 */
	private void selectContactCallBack(String contactName, String contactNum,
			String contactEmail) {
		DataUtil.selectContactCallback.success("{"
				+ "\"contactName\":"
				+ JSONObject.quote(contactName)
				+ ","
				+ "\"contactNumber\":"
				+ JSONObject.quote(contactNum)
				+ ","
				+ "\"contactEmail\":" + JSONObject.quote(contactEmail) + "}");
	}

	/**
	 * Lists one side's values in a dialog titled with contactName. When type is true the list
	 * holds numbers and fixedValue is the email; when false it is the reverse. Tapping an item
	 * sends that item with fixedValue, while Cancel sends the first item, so both buttons end in a
	 * success callback. The list must not be empty for get(0).
	 */
	private void showChoosingDialog(final ArrayList<String> list,
			final String fixedValue, final boolean type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CordovaApp.this);
		builder.setTitle(contactName)
				.setItems(list.toArray(new String[list.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (type) {
									selectContactCallBack(contactName,
											list.get(which), fixedValue);
								} else {
									selectContactCallBack(contactName, fixedValue,
											list.get(which));
								}
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (type) {
									selectContactCallBack(contactName,
											list.get(0), fixedValue);
								} else {
									selectContactCallBack(contactName, fixedValue,
											list.get(0));
								}
							}
						}).create().show();
	}

}
