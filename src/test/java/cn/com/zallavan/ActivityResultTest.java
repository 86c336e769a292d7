/*
 * Drives CordovaApp's onActivityResult through Robolectric and checks what the page is sent for
 * picked contacts and scan results. A fake contacts provider is registered under the contacts
 * authority before the activity starts. The static numbers and emails lists decide what its phone
 * and e-mail queries return. Callbacks with the ids contact1 and scan1 are planted after setup,
 * and each outcome is read back as the last javascript: URL loaded into CordovaApp.mWebview. When
 * a contact has several numbers or e-mails the app shows a list dialog, which click() answers
 * before the result is sent.
 */
package cn.com.zallavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.phonegap.plugins.barcodescanner.BarcodeScanner;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.datautil.DataUtil;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
	/**
	 * Data URI of the picker's result; the provider answers it with one row, id 1 and a display
	 * name, and that id is what the later phone and e-mail queries must filter on to get rows.
	 */
	private static final Uri CONTACT = Uri.parse("content://com.android.contacts/contacts/1");
	/**
	 * Static so the provider instance Robolectric creates can read what the current test set;
	 * contactResult fills both lists before firing the result.
	 */
	static List<String> numbers;
	static List<String> emails;

	/** The device's contacts: one contact, "Ann", with the numbers and e-mails a test gives. */
	public static class Contacts extends ContentProvider {
		/**
		 * A URI other than CONTACT is a phone query if it equals the Phone content URI and an
		 * e-mail query otherwise; the cursor's single column is the one the app reads for that
		 * kind.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.equals(CONTACT)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				cursor.addRow(new Object[] { "1", "Ann" });
				return cursor;
			}
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			MatrixCursor cursor = new MatrixCursor(new String[] { phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.CommonDataKinds.Email.DATA });
			// Rows come back only when the selection, with spaces removed, ends in =1, so a query
			// that does not filter on contact id 1 gets an empty cursor.
			if (selection.replace(" ", "").endsWith("=1")) {
				for (String value : phones ? numbers : emails) {
					cursor.addRow(new Object[] { value });
				}
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private CordovaApp app;

	@Before
	public void startApp() {
		// Registered before the activity is built so every contacts query the app makes resolves
		// to Contacts.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		app = Robolectric.buildActivity(CordovaApp.class).setup().get();
		// Set after setup so both callbacks write to the WebView the activity just built, which is
		// where lastUrl() reads.
		DataUtil.selectContactCallback = new CallbackContext("contact1", CordovaApp.mWebview);
		BarcodeScanner.callbackContext = new CallbackContext("scan1", CordovaApp.mWebview);
	}


	/**
	 * Request code 8 with RESULT_OK and the contact URI as data starts the app's lookup; the lists
	 * must be set first because the provider is queried during this call.
	 */
	private void contactResult(List<String> contactNumbers, List<String> contactEmails) {
		numbers = contactNumbers;
		emails = contactEmails;
		shadowOf(app).callOnActivityResult(8, Activity.RESULT_OK, new Intent().setData(CONTACT));
	}

	/**
	 * Builds the exact URL the callback loads: the id in quotes, the success flag, then the
	 * message as ready-made JavaScript.
	 */
	private static String sent(String id, boolean ok, String message) {
		return "javascript: window.nativeCallback(\"" + id + "\", " + ok + ", " + message + ")";
	}

	/**
	 * The contact is sent as a string, not an object: the JSON text is quoted once more, so its
	 * inner quotes arrive escaped.
	 */
	private static String contact(String number, String email) {
		return sent("contact1", true, JSONObject.quote(
				"{\"contactName\":\"Ann\",\"contactNumber\":\"" + number + "\",\"contactEmail\":\"" + email + "\"}"));
	}

	private static String lastUrl() {
		return shadowOf(CordovaApp.mWebview).getLastLoadedUrl();
	}

	/**
	 * A negative item presses the dialog's negative button and any other value picks that list
	 * row; idling the main looper runs the click's handler, and shows any next dialog, before the
	 * caller reads the result.
	 */
	private static void click(int item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (item < 0) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			shadowOf(dialog).clickOnItem(item);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedContactGoesBackToThePage() {
		// One number and one e-mail need no dialog, so the contact is sent at once.
		contactResult(Arrays.asList("555-0100"), Arrays.asList("ann@example.org"));
		assertEquals(contact("555-0100", "ann@example.org"), lastUrl());
	}

	@Test
	public void contactChoosersNoneAndNoData() {
		// Row 1 of the number list picks the second number; pressing the negative button on the
		// e-mail list still sends the first e-mail.
		contactResult(Arrays.asList("555-0100", "555-0101"), Arrays.asList("ann@example.org", "ann@example.net"));
		click(1);
		click(-1);
		assertEquals(contact("555-0101", "ann@example.org"), lastUrl());

		// With no e-mails only the number list appears and the e-mail field is sent as an empty
		// string.
		contactResult(Arrays.asList("555-0100", "555-0101"), Arrays.<String>asList());
		click(1);
		assertEquals(contact("555-0101", ""), lastUrl());

		contactResult(Arrays.<String>asList(), Arrays.<String>asList());
		assertEquals(contact("", ""), lastUrl());

		// A result with no data intent makes the app send an error carrying its
		// search_contacts_failed string.
		shadowOf(app).callOnActivityResult(8, Activity.RESULT_OK, null);
		assertEquals(sent("contact1", false, JSONObject.quote(app.getString(R.string.search_contacts_failed))), lastUrl());
	}

	@Test
	public void scannedCodeGoesBackToThePage() {
		// With request code 195543262 the result goes to the scanner callback; result code 100 and
		// a Code extra send that code as text, with format QR_CODE and cancelled 0.
		shadowOf(app).callOnActivityResult(195543262, 100, new Intent().putExtra("Code", "ABC-123"));
		assertEquals(sent("scan1", true, "{\"text\":\"ABC-123\",\"format\":\"QR_CODE\",\"cancelled\":0}"), lastUrl());
	}

	@Test
	public void scanCancelledOrFailed() {
		// RESULT_CANCELED is still a success, with text {} and cancelled 1; another result code, 7
		// here, sends an error.
		shadowOf(app).callOnActivityResult(195543262, Activity.RESULT_CANCELED, new Intent());
		assertEquals(sent("scan1", true, "{\"text\":\"{}\",\"format\":\"QR_CODE\",\"cancelled\":1}"), lastUrl());

		shadowOf(app).callOnActivityResult(195543262, 7, new Intent());
		assertEquals(sent("scan1", false, "\"Unexpected error\""), lastUrl());
	}
}
