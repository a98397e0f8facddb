/*
 * Tests GetContactsListFragment inside InviteViaSMSActivity against a fake contacts provider.
 * setUp registers DeviceContacts under the contacts authority and adds three contacts. It then
 * logs in through Server, stores the user's number and invite message, builds the activity and
 * waits for the list adapter. The tests read rows from the adapter, search through the fragment's
 * EditText, and select rows by list clicks or the select-all box. They invite through btnInvite
 * and read the smsinvite reply from the fragment's async task.
 */
package com.welnerio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;
import com.welnerio.ui.InviteViaSMSActivity;
import com.welnerio.ui.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetContactsListFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private InviteViaSMSActivity activity;
	private GetContactsListFragment contacts;

	/** The host's part: the device's contacts (Android's contacts provider, its contacts and phones tables). */
	public static class DeviceContacts extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) gives an in-memory database, so each provider instance
		 * starts empty.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// in_visible_group defaults to 1 and starred to 0, so an inserted contact is visible
			// and not starred unless a value is given.
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo_thumb_uri TEXT, "
					+ "sort_key TEXT, in_visible_group INTEGER DEFAULT 1, starred INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
			return true;
		}

		private static String table(Uri uri) {
			// A URI whose path ends in "phones", such as the Phone CONTENT_URI, maps to the phones
			// table; every other URI maps to contacts.
			return uri.getPath().endsWith("phones") ? "phones" : "contacts";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The group-by and having arguments are always null here.
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The returned URI ends in the new row id, which contact reads back as the contact_id
			// of its phone row.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A null number creates a contact with no phone row.
	 */
	private void contact(String name, boolean starred, String number) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("sort_key", name);
		values.put("starred", starred ? 1 : 0);
		// The last path segment of the insert URI is the new contact's _id.
		String id = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment();
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data1", number);
			app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		contact("Bilal", false, "9123456789");
		// Asha is starred, so she appears under both Recent List and Contact List. Her number
		// contains a space.
		contact("Asha", true, "98765 43210");
		contact("Chris", false, null);
		Server.login(app);
		Preferences.setPreference(app, "user_mobile", "9000000001");
		Preferences.setPreference(app, "invite_message", "Make velfies with me!");
		activity = Robolectric.buildActivity(InviteViaSMSActivity.class).setup().get();
		contacts = (GetContactsListFragment) activity.getFragmentManager().findFragmentById(R.id.flayoutInviteViaSMS);
		// The adapter is set only after the contacts have loaded, so every test starts from a
		// filled list.
		Server.until(() -> contacts.getListAdapter() != null);
	}

	/** The rows shown: a section header as its title, a contact as its name. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = contacts.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			GetContactsListFragment.ContactListEntity row = (GetContactsListFragment.ContactListEntity) adapter.getItem(i);
			// A row with an empty identity is taken as a header and listed by getName; any other
			// row is listed by getIdentity.
			rows.add(row.getIdentity().isEmpty() ? row.getName() : row.getIdentity());
		}
		return rows;
	}

	private void search(final String text) throws Exception {
		contacts.searchEditText.setText(text);
		// An empty search must bring back all six rows: two headers, Asha twice, Bilal and Chris.
		// Every other search here must leave exactly one row.
		Server.until(() -> rows().size() == (text.isEmpty() ? 6 : 1));
	}

	/** Invite; the reply of smsinvite. */
	private JSONObject invite() throws Exception {
		contacts.btnInvite.performClick();
		// Waits up to 10 s for the send task's own result, then for the activity to finish, which
		// is followed by the success toast.
		JSONObject reply = new JSONObject(contacts.sendInvitationAsyncTask.get(10, TimeUnit.SECONDS));
		Server.until(() -> activity.isFinishing());
		assertEquals("Your invitation send sucessfully.", ShadowToast.getTextOfLatestToast());
		return reply.getJSONObject("response");
	}

	@Test
	public void searchSelectAndInvite() throws Exception {
		// Asha, being starred, is listed under both headers.
		assertEquals("[Recent List, Asha, Contact List, Asha, Bilal, Chris]", rows().toString());
		// The four are the contact rows, counting Asha twice; headers are not counted.
		assertEquals("Select All (4)", contacts.AllContactNoTextView.getText().toString());

		search("bi");
		ListView list = contacts.getListView();
		// populateItems makes the ListView create its row views, so getChildAt(0) is the single
		// match, Bilal.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		// Clearing the search must keep Bilal selected; the reply then reports one message sent.
		search("");

		JSONObject reply = invite();
		assertEquals("true 1", reply.getString("status") + " " + reply.getInt("sent"));
	}

	@Test
	public void nothingSelectedThenSelectAll() throws Exception {
		contacts.btnInvite.performClick();
		assertEquals("Please select contact", ShadowToast.getTextOfLatestToast());

		contacts.SelectAllContactCheckBox.performClick();
		// Asha is in both sections; Chris has no number
		assertEquals(3, invite().getInt("sent"));
	}

	@Test
	public void selectAllAfterASearchSelectsTheMatchesAndKeepsTheOthers() throws Exception {
		search("bi");
		contacts.SelectAllContactCheckBox.performClick();
		// After select-all the full list of six rows must come back, while the rows the search hid
		// stay unselected.
		Server.until(() -> rows().size() == 6);
		assertEquals(1, invite().getInt("sent"));
	}

	@Test
	public void tappingASectionHeaderShownInARecycledRowSelectsNoContact() throws Exception {
		for (int i = 10; i < 30; i++)
			contact("Zara " + i, false, "90000000" + i);
		// A new activity is built so the fragment loads the contacts just added.
		activity = Robolectric.buildActivity(InviteViaSMSActivity.class).setup().get();
		contacts = (GetContactsListFragment) activity.getFragmentManager().findFragmentById(R.id.flayoutInviteViaSMS);
		Server.until(() -> contacts.getListAdapter() != null && rows().size() == 26);
		// The user scrolls to the end and back: the headers come back in rows that showed contacts.
		ListView list = contacts.getListView();
		// Idling first lets the list lay out its rows before scrolling.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 20; i++)
			list.scrollListBy(i < 10 ? 60 : -60);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).performClick();
		contacts.btnInvite.performClick();
		// The toast proves that tapping the header selected no contact.
		assertEquals("Please select contact", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneTypedNumber() throws Exception {
		Screens.network(false);
		activity.findViewById(R.id.img_plus).performClick();
		// With no network, the plus button only shows the internet alert.
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());

		Screens.network(true);
		activity.findViewById(R.id.img_plus).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText number = (EditText) dialog.findViewById(R.id.edt_mobile_varification);
		// Nine digits are rejected by the dialog; the ten-digit number below is accepted.
		number.setText("998877665");
		dialog.findViewById(R.id.ll_submit).performClick();
		assertEquals("Please enter 10 digit mobile number", ShadowToast.getTextOfLatestToast());

		number.setText("9988776655");
		dialog.findViewById(R.id.ll_submit).performClick();
		// A valid number closes the dialog at once. The success toast arrives later, and its
		// wording differs from the list invite's.
		assertTrue(!dialog.isShowing());
		Server.until(() -> "Your invitation sent sucessfully.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
