/*
 * Shows the device's contacts as a checkable list and sends the chosen phone numbers as SMS
 * invitations through a web request. onActivityCreated restarts loader 1, whose
 * SampleContactListLoader builds a list off the main thread: starred contacts, then all visible
 * contacts, each section led by a header row. onLoadFinished hands that list to MyAdapter. The
 * adapter's backing list is mContactList itself, so both the search box filter and the select-all
 * checkbox work on it, while MyAdapter.original keeps every row. Section counts pass from the
 * loader to the adapter headers and the select-all label through static fields, and the invite
 * button posts the checked numbers and then closes the activity.
 */
package com.welnerio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ImageUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Serves as its own loader callbacks, so the activity's LoaderManager calls onCreateLoader,
 * onLoadFinished and onLoaderReset here for loader ID 1.
 */
public class GetContactsListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<GetContactsListFragment.ContactListEntity>> {
	private static final String TAG = "ContactsListFragment";
	/**
	 * Filled by loadInBackground with the starred section and the all-contacts section. They are
	 * static because the loader is a static nested class, and it writes them from its background
	 * thread.
	 */
	static ArrayList<ContactListEntity> mRecentCallList = new ArrayList<ContactListEntity>();
	static ArrayList<ContactListEntity> mContactCallList = new ArrayList<ContactListEntity>();
	/**
	 * Backing list of the current adapter. ArrayAdapter clears and refills it in place when
	 * filtering, so it holds only the visible rows, in display order. It is replaced on every load
	 * and on every select-all.
	 */
	private ArrayList<ContactListEntity> mContactList = new ArrayList<ContactListEntity>();

	/**
	 * Row counts of the starred and all-contacts sections, with header rows not counted. The
	 * loader writes them, onLoadFinished reads them for the Select All label, and getView reads
	 * them for the header badges.
	 */
	static int RecomendedContactListNo = 0;
	/**
	 * Select-all label: found in onCreateView and rewritten with the total count in
	 * onLoadFinished.
	 */
	static TextView AllContactNoTextView;
	static int AllContactListNo = 0;
	private Spanned shareWhatsUpText;
	public Callbacks mCallback;
	View mView;
	private TextView emptyView;
	ProgressBar progressBar1;
	EditText searchEditText;
	CheckBox SelectAllContactCheckBox;
	MyAdapter mContactListAdapter;
	Button btnInvite;
	Boolean isRecentCheckBox = false;
	Boolean isRealCheckBox = false;
	Dialog dialog;
	CommonAsyncTask sendInvitationAsyncTask;
	private String screenName = "SelectContactsScreen", email = "";

	public GetContactsListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_getcontact, container, false);
		// Used only as the user field of the analytics event sent when inviting.
		email = Preferences.getPreference(getActivity(), "user_email");
		btnInvite = (Button) mView.findViewById(R.id.btnInvite);
		emptyView = (TextView) mView.findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);
		progressBar1 = (ProgressBar) mView.findViewById(R.id.progressBar1);

		searchEditText = (EditText) mView.findViewById(R.id.searchEditText);
		AllContactNoTextView = (TextView) mView
				.findViewById(R.id.AllContactNoTextView);
		SelectAllContactCheckBox = (CheckBox) mView
				.findViewById(R.id.SelectAllContactCheckBox);

		SelectAllContactCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Only the rows now in mContactList are flagged, so with a search active,
				// select-all touches just the matches. For example, if "an" shows 2 of 20
				// contacts, only those 2 change, and the other 18 keep their state once the list
				// is rebuilt below.
				if (mContactList.size() > 0) {
					if (isChecked) {
						{
							for (int i = 0; i < mContactList.size(); i++) {
								ContactListEntity mContactDetailsEntity = mContactList
										.get(i);
								mContactDetailsEntity.setIsChecked(true);
							}
						}

					} else {
						{
							for (int i = 0; i < mContactList.size(); i++) {
								ContactListEntity mContactDetailsEntity = mContactList
										.get(i);
								mContactDetailsEntity.setIsChecked(false);
							}
						}

					}

					// The adapter is rebuilt so every visible checkbox picks up the new state. It is
					// rebuilt from all the rows (the old adapter's original), since after a search
					// mContactList holds only the matches, and clearing the search below brings
					// the others back. Header rows are flagged too, but their empty number keeps
					// them out of the invite.
					mContactList = new ArrayList<ContactListEntity>(mContactListAdapter.original);
					mContactListAdapter = new MyAdapter(getActivity(),
							R.layout.raw_getcontact_list, mContactList);
					setListAdapter(mContactListAdapter);
					mContactListAdapter.notifyDataSetChanged();
				}
				// Setting empty text fires the TextWatcher, which filters the new adapter with an
				// empty constraint and so shows every row again. This runs even when the list is
				// empty.
				searchEditText.setText("");

			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The adapter stays null until a load finishes with rows, so typing before that
				// filters nothing. The trim means a search made only of spaces shows all rows.
				if (mContactListAdapter != null)
					mContactListAdapter.getFilter().filter(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder ContactNoList = new StringBuilder();
				// Only rows in mContactList are read, so a checked contact hidden by the current
				// search is not sent. Header rows, and contacts with no phone, carry an empty
				// number and are skipped. For example, checked numbers " 111" and "222" give
				// "111,222".
				if (mContactList != null && mContactList.size() > 0) {
					for (int i = 0; i < mContactList.size(); i++) {
						ContactListEntity mContactListEntity = mContactList
								.get(i);
						if (mContactListEntity.getIsChecked()
								&& mContactListEntity.getNumber() != null
								&& mContactListEntity.getNumber().compareTo("") != 0) {
							if (ContactNoList.length() > 0) {
								ContactNoList.append(",");
							}
							ContactNoList.append(mContactListEntity.getNumber().trim());
						}
					}
				}

				// When nothing is selected, or only rows without numbers are selected, no request
				// is made and only a prompt is shown.
				if (ContactNoList != null && ContactNoList.length() > 0)
				{
					ArrayList<AnalyticsApp42Model> list = new ArrayList<AnalyticsApp42Model>();

					AnalyticsApp42Model mAnalyticsApp42Model = new AnalyticsApp42Model();
					mAnalyticsApp42Model.setKey("InviteViaSMSContacts");
					mAnalyticsApp42Model.setValue(ContactNoList.toString());
					list.add(mAnalyticsApp42Model);

					// The analytics event is recorded before the network check, so it is attempted
					// even when the invite request below is not sent.
					CommonUtils.analyticsApp42(list, "InviteViaSMS", screenName, email, getActivity());

					if(CommonUtils.isNetworkAvailable(getActivity()))
					{
						// The user cannot dismiss this dialog. Only mAsynctaskCompletedListener
						// closes it, when the request returns.
						dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_progress_dialog);
						dialog.show();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);

						// Request id 18 is the value onTaskCompleted checks to recognise this
						// reply.
						sendInvitationAsyncTask = new CommonAsyncTask(getActivity(), mAsynctaskCompletedListener, "key", 18);
						LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

						// The form carries the user id and mobile from preferences, the
						// comma-joined target numbers, and the stored invite message.
						params.put("userid", Preferences.getPreference(getActivity(), "user_id"));
						params.put("to", ContactNoList.toString());
						params.put("from", Preferences.getPreference(getActivity(), "user_mobile"));

						if (Consts.IS_DEBUG)
							Log.e(TAG, "Send MSG: "	+ Preferences.getPreference(getActivity(), "invite_message"));

						params.put("message", Preferences.getPreference(getActivity(), "invite_message"));
						sendInvitationAsyncTask.execute("https://api.sample-app.example/api/smsinvite/index.php?", params,"POST");
					}
					else {
						new ToastUtils(getActivity())
								.showToast(getResources().getString(
										R.string.internet_alert));
					}

				}
				else {
					new ToastUtils(getActivity()).showToast("Please select contact");
				}

			}
		});

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The list starts with a white background and no dividers, because contact rows draw their
		// own divider view.
		getListView().setBackgroundColor(Color.WHITE);
		getListView().setDividerHeight(0);

		// Any existing loader 1 on the activity's LoaderManager is destroyed first. That way
		// initLoader always goes through onCreateLoader and rereads the contacts, instead of
		// handing back data cached for an earlier fragment instance.
		Loader<ArrayList<ContactListEntity>> loader = getActivity().getLoaderManager().getLoader(1);
		if (loader != null) {
			getActivity().getLoaderManager().destroyLoader(1);
		}
		Bundle bundle = new Bundle();
		bundle.putString("isfrom", "init");
		getActivity().getLoaderManager().initLoader(1, bundle, GetContactsListFragment.this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Loader<ArrayList<ContactListEntity>> onCreateLoader(int id,
															   Bundle args) {
		if (Consts.IS_DEBUG)
			Log.e(TAG, "onCreateLoader - with ID provided (" + id + ")");
		// The search is cleared and disabled while loading, so no filter can run against a list
		// that is about to be replaced. onLoadFinished enables it again.
		progressBar1.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		searchEditText.setText("");
		searchEditText.setEnabled(false);
		return new SampleContactListLoader(getActivity(), TAG, args);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<ContactListEntity>> loader,
			ArrayList<ContactListEntity> data) {
		searchEditText.setEnabled(true);
		// A fresh copy becomes the adapter's backing list, so later filtering edits this copy and
		// not the loader's cached data.
		mContactList = new ArrayList<ContactListEntity>();
		mContactList.addAll(data);
		// With 3 starred and 10 visible contacts, the label reads "Select All (13)". A starred
		// contact matches both queries, so it is listed, and counted, in both sections.
		AllContactNoTextView.setText("Select All ("+(AllContactListNo+RecomendedContactListNo)+")");

		progressBar1.setVisibility(View.GONE);

		// With no rows, the empty view is shown and any adapter from an earlier load stays set.
		if (data != null && data.size() > 0) {
			mContactListAdapter = new MyAdapter(getActivity(), R.layout.raw_getcontact_list, mContactList);
			setListAdapter(mContactListAdapter);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			getListView().setEmptyView(emptyView);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<ContactListEntity>> loader) {
		if (loader.getId() == 1) {
			// Only redraws the adapter. Its rows are the copy made in onLoadFinished, so they
			// remain after the loader drops its own data.
			if (mContactListAdapter != null)
				mContactListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * One list row, either a contact or a section header. The two are told apart only by Identity,
	 * which is "Recent List" or "Contact List" for headers and empty for contacts. IsChecked holds
	 * the invite selection.
	 */
	public static class ContactListEntity {
		String Id;
		String Name;
		String Number;
		String Type;
		String Date;
		String Identity;
		String photoUri;

		boolean IsChecked, IsRecentChecked, IsRealChecked;

		public boolean isIsRecentChecked() {
			return IsRecentChecked;
		}

		public void setIsRecentChecked(boolean isRecentChecked) {
			IsRecentChecked = isRecentChecked;
		}

		public boolean isIsRealChecked() {
			return IsRealChecked;
		}

		public void setIsRealChecked(boolean isRealChecked) {
			IsRealChecked = isRealChecked;
		}

		public boolean getIsChecked() {
			return IsChecked;
		}

		public void setIsChecked(boolean isChecked) {
			IsChecked = isChecked;
		}

		public String getIdentity() {
			return Identity;
		}

		public void setIdentity(String identity) {
			Identity = identity;
		}

		public String getPhotoUri() {
			return photoUri;
		}

		public void setPhotoUri(String photoUri) {
			this.photoUri = photoUri;
		}

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public String getNumber() {
			return Number;
		}

		public void setNumber(String number) {
			Number = number;
		}

		public String getType() {
			return Type;
		}

		public void setType(String type) {
			Type = type;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}
	}

	/**
	 * Provider query settings. The all-contacts selection keeps contacts that have a non-empty
	 * display name and belong to a visible group, and the favourites selection also requires
	 * STARRED=1. Both sort by the primary sort key on Honeycomb and later.
	 */
	public interface ContactsQuery {

		// An identifier for the loader
		final static int QUERY_ID = 1;

		/**
		 * Both loader helpers query this URI, one row per aggregated contact.
		 */
		final static Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

		// The query projection (columns to fetch from the provider)
		@SuppressLint("InlinedApi")
		final static String[] PROJECTION =
				{
						ContactsContract.Contacts._ID,
						ContactsContract.Contacts.LOOKUP_KEY,
						CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME,

						// If we're running on Honeycomb or newer, query the thumbnail uri
						CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID,
						// If we're running on Honeycomb or newer, query the sort key field
						CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME,
				};

		// The query column numbers which map to each value in the projection
		final static int ID = 0;
		/**
		 * The index constants must match positions in PROJECTION. The fifth column, the sort key,
		 * has no constant and is never read.
		 */
		final static int LOOKUP_KEY = 1;
		final static int DISPLAY_NAME = 2;
		/**
		 * On Honeycomb and later, column 3 holds the thumbnail URI that getView passes to
		 * ImageUtils.
		 */
		final static int PHOTO_THUMBNAIL_DATA = 3;

		// The query selection criteria. In this case matching against the
		// 'display_name' column
		@SuppressLint("InlinedApi")
		final static String SELECTION_ALLCONTACT =
				(CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME)
						+ "<>''" + " AND "
						+ ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

		/**
		 * A filter to retrieve only those contacts who have been marked as
		 * "starred" by the user: in the Contacts application, called 'favorites'.
		 */
		@SuppressLint("InlinedApi")
		final static String SELECTION_FAVOURITES =
				(CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME)
						+ "<>''" + " AND "+ ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1 AND " + ContactsContract.Contacts.STARRED + "=1";

		/*
		* Defines the column used to sort the contacts
		*/
		@SuppressLint("InlinedApi")
		final static String SORT_ORDER = CommonUtils.hasHoneycomb() ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;
	}

	/**
	 * Renders header and contact rows and filters them by name. original keeps the full row set
	 * from construction, and every filter pass searches it. fitems is the subset now shown,
	 * indexed by getView position.
	 */
	public class MyAdapter extends ArrayAdapter<ContactListEntity> implements Filterable {
		private final LayoutInflater mInflater;
		public Context mContext;
		ImageUtils mImageUtils;
		private ContactFilter filter;
		private ArrayList<ContactListEntity> original;
		private ArrayList<ContactListEntity> fitems;

		public MyAdapter(Context context, int textViewResourceId, ArrayList<ContactListEntity> objects) {
			super(context, textViewResourceId, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			mImageUtils = new ImageUtils(mContext);
			// Both are separate lists, so the clear-and-refill of the ArrayAdapter's own list
			// during filtering leaves original complete.
			original = new ArrayList<ContactListEntity>(objects);
			fitems = new ArrayList<ContactListEntity>(objects);
			filter = new ContactFilter();
		}

		/**
		 * Empties original and fitems only. The ArrayAdapter's own list, mContactList, is left as
		 * it is.
		 */
		public void clearMyData() {
			if (original != null) {
				original.clear();
			}
			if (fitems != null) {
				fitems.clear();
			}
		}

		private class ViewHolder {
			TextView ContactNameTextView, ContactDetailTextView,NoTextView, IdentityTextView;
			CheckBox SelectContactCheckBox;
			ImageView ContactNameImageView;
			View row_offer_list_item_view,row_offer_list_item_view_divider;
		}

		@Override
		public View getView(final int parentPosition, View convertView, final ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.raw_getcontact_list,null, false);
				holder.ContactNameTextView = (TextView) convertView.findViewById(R.id.ContactNameTextView);
				holder.IdentityTextView = (TextView) convertView.findViewById(R.id.IdentityTextView);
				holder.NoTextView = (TextView) convertView.findViewById(R.id.NoTextView);

				holder.SelectContactCheckBox = (CheckBox) convertView.findViewById(R.id.SelectContactCheckBox);
				holder.ContactNameImageView = (ImageView) convertView.findViewById(R.id.ContactNameImageView);
				holder.ContactDetailTextView = (TextView) convertView.findViewById(R.id.ContactDetailTextView);

				holder.row_offer_list_item_view_divider = convertView.findViewById(R.id.row_offer_list_item_view_divider);
				holder.row_offer_list_item_view = convertView.findViewById(R.id.row_offer_list_item_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			// Identity picks the row kind. Because rows are recycled, each branch sets the
			// visibility of every view it toggles, so a view last used as a header shows correctly
			// as a contact, and the reverse.
			if (fitems != null && fitems.get(parentPosition) != null) {
				Boolean isHeaderShown = false;
				if (fitems.get(parentPosition).getIdentity().equals("Recent List")) {
					isHeaderShown = true;
					holder.IdentityTextView.setVisibility(View.VISIBLE);
					holder.NoTextView.setVisibility(View.VISIBLE);
					holder.IdentityTextView.setText("Recomended Contacts");
					holder.IdentityTextView.setTextColor(Color.RED);

					holder.row_offer_list_item_view_divider.setVisibility(View.GONE);
					holder.row_offer_list_item_view.setVisibility(View.VISIBLE);
					// The badge shows the section's contact count, not counting the header. It
					// uses the value from the last load, not the number of rows left after a
					// search.
					holder.NoTextView.setText(RecomendedContactListNo+"");
					holder.NoTextView.setTextColor(Color.RED);
					holder.row_offer_list_item_view.setBackgroundColor(Color.RED);

				} else if (fitems.get(parentPosition).getIdentity().equals("Contact List")) {
					isHeaderShown = true;
					holder.IdentityTextView.setVisibility(View.VISIBLE);
					holder.NoTextView.setVisibility(View.VISIBLE);
					holder.IdentityTextView.setText("All Contacts");

					holder.row_offer_list_item_view_divider.setVisibility(View.GONE);
					holder.row_offer_list_item_view.setVisibility(View.VISIBLE);
					holder.NoTextView.setText(AllContactListNo+"");
					holder.NoTextView.setTextColor(getResources().getColor(R.color.green_button));
					holder.IdentityTextView.setTextColor(getResources().getColor(R.color.green_button));
					holder.row_offer_list_item_view.setBackgroundColor(getResources().getColor(R.color.green_button));

				} else {
					isHeaderShown = false;
					holder.IdentityTextView.setVisibility(View.GONE);
					holder.NoTextView.setVisibility(View.GONE);
					holder.row_offer_list_item_view.setVisibility(View.GONE);
					holder.row_offer_list_item_view_divider.setVisibility(View.VISIBLE);
				}

				if (!isHeaderShown) {
					holder.SelectContactCheckBox.setVisibility(View.VISIBLE);
					holder.ContactNameImageView.setVisibility(View.VISIBLE);
					holder.ContactDetailTextView.setVisibility(View.VISIBLE);
					holder.ContactNameTextView.setVisibility(View.VISIBLE);
					holder.row_offer_list_item_view.setVisibility(View.GONE);
					holder.row_offer_list_item_view_divider.setBackgroundColor(getResources().getColor(R.color.offer_listview_divider_color));
					String title = "";
					if (fitems.get(parentPosition).getName() != null) {
						title = fitems.get(parentPosition).getName();
					}

					String Detail = "";
					if (fitems.get(parentPosition).getNumber() != null) {
						Detail = fitems.get(parentPosition).getNumber();
					}

					holder.ContactNameTextView.setText(title);
					holder.ContactDetailTextView.setText(Detail);

					// A null or empty thumbnail URI falls back to the placeholder picture, so a
					// recycled view never keeps another contact's photo.
					if (fitems.get(parentPosition).getPhotoUri() != null && !fitems.get(parentPosition).getPhotoUri().equals("")) {
						holder.ContactNameImageView.setImageBitmap(mImageUtils.loadContactPhotoThumbnail(fitems.get(parentPosition).getPhotoUri(), mImageUtils.getListPreferredItemHeight()));
					} else {
						holder.ContactNameImageView.setImageResource(R.drawable.ic_contact_picture_holo_light);
					}

					// The listener is replaced before setChecked below. Otherwise, setting a
					// recycled checkbox's state would write to the entity the view showed before.
					// The same position indexes fitems and mContactList, which publishResults
					// keeps aligned. Entities are shared with original, so a check made during a
					// search survives clearing it.
					holder.SelectContactCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							fitems.get(parentPosition).setIsChecked(isChecked);
							if (mContactList != null) {
								ContactListEntity mContactListEntity = mContactList.get(parentPosition);
								mContactListEntity.setIsChecked(isChecked);
							}
						}
					});
					// Tapping anywhere on the row flips the checkbox, and the flip goes through
					// the listener above to update the entity.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (holder.SelectContactCheckBox.isChecked()) {
								holder.SelectContactCheckBox.setChecked(false);
							} else {
								holder.SelectContactCheckBox.setChecked(true);
							}
						}
					});
					holder.SelectContactCheckBox.setChecked(fitems.get(parentPosition).getIsChecked());
				}
				else {
					holder.SelectContactCheckBox.setVisibility(View.GONE);
					holder.ContactNameImageView.setVisibility(View.GONE);
					holder.ContactDetailTextView.setVisibility(View.GONE);
					holder.ContactNameTextView.setVisibility(View.GONE);
					// A recycled contact row keeps its tap, which would toggle the hidden checkbox
					// and so the contact it last showed.
					convertView.setOnClickListener(null);
				}
			}

			return convertView;
		}

		public Filter getFilter()
		{
			// The constructor already creates the filter, so this only handles a null filter.
			if(filter == null)
			{
				filter = new ContactFilter();
			}
			return filter;
		}
		private class ContactFilter extends Filter
		{
			/**
			 * Runs off the main thread. Matching is a case-insensitive prefix test on the name,
			 * always over original, so each keystroke filters the full set. For example, "an"
			 * keeps "Anna" and "andy" but not "Dan". Header rows have empty names, so any
			 * non-empty search drops them.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				constraint = constraint.toString().toLowerCase();
				FilterResults result = new FilterResults();
				if(constraint != null && constraint.toString().length() > 0)
				{
					ArrayList<ContactListEntity> filteredItems = new ArrayList<ContactListEntity>();

					String prefixString = constraint.toString().toLowerCase();

					for(int i = 0, l = original.size(); i < l; i++)
					{
						ContactListEntity contact = original.get(i);
						if (contact.getName().toLowerCase().startsWith(prefixString))
							filteredItems.add(contact);
					}
					result.count = filteredItems.size();
					result.values = filteredItems;
				}
				else
				{
					// An empty search returns original itself, which brings back every row,
					// headers included.
					synchronized(this)
					{
						result.values = original;
						result.count = original.size();
					}
				}
				return result;
			}
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results)
			{
				// Copies the result into the ArrayAdapter's list, which is mContactList. That list
				// and fitems then hold the same rows in the same order, as the row checkbox
				// listener needs.
				fitems = (ArrayList<ContactListEntity>)results.values;
				if (fitems!=null)
				{
					notifyDataSetChanged();
					clear();
					for(int i = 0, l = fitems.size(); i < l; i++)
						add(fitems.get(i));
					notifyDataSetInvalidated();
				}
			}
		}
	}

	/**
	 * Reads the contacts in the background and caches the last result in mData, so a restarted
	 * loader can redeliver it without querying again.
	 */
	private static class SampleContactListLoader extends
			AsyncTaskLoader<ArrayList<ContactListEntity>> {
		private final String TAG = "SampleAdultListLoader";
		Context oContext;
		// We hold a reference to the Loader's data here.
		private ArrayList<ContactListEntity> mData;
		private boolean mHasError, mIsLoading;
		private Bundle mBundle;

		public SampleContactListLoader(Context ctx, String searchString,
									   Bundle bundle) {
			super(ctx);
			oContext = ctx;
			init(searchString, bundle);
		}

		private void init(String searchString, Bundle bundle) {
			mHasError = false;
			mIsLoading = true;
			mBundle = bundle;
		}

		/**
		 * Returns one entry per starred, visible, named contact, in sort-key order. Any exception
		 * ends the scan and returns the entries collected so far.
		 */
		private ArrayList<ContactListEntity> getSpeedDialFavouriteCallDetails() {
			String id = null;
			ArrayList<ContactListEntity> mList = new ArrayList<ContactListEntity>();
			Cursor managedCursor = null;
			try {
				managedCursor = oContext.getContentResolver().query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION, ContactsQuery.SELECTION_FAVOURITES, null, ContactsQuery.SORT_ORDER);

				if (managedCursor != null) {
					while (managedCursor.moveToNext()) {
						// Get the field values
						String photoUri = managedCursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
						String name = managedCursor.getString(ContactsQuery.DISPLAY_NAME);
						// Get the contact id
						id = managedCursor.getString(ContactsQuery.ID);
						String number = "";
						// A second query per contact reads its phone rows and keeps the last
						// number the cursor returns. A contact without phones keeps the empty
						// number, which leaves it out of invites.
						Cursor phones = oContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id, null, null);
						if (phones != null) {
							while (phones.moveToNext()) {
								number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							}
						}
						if (phones != null)
							phones.close();

						ContactListEntity mListEntity = new ContactListEntity();
						mListEntity.setId(id);
						mListEntity.setName((name != null ? name : ""));
						mListEntity.setNumber(number);
						mListEntity.setType("");
						mListEntity.setDate("");
						mListEntity.setIdentity("");
						mListEntity.setPhotoUri(photoUri);
						mListEntity.setIsRecentChecked(false);
						mListEntity.setIsRealChecked(false);
						mListEntity.setIsChecked(false);
						mList.add(mListEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (managedCursor != null) {
					managedCursor.close();
				}
			}
			return mList;
		}

		/**
		 * Works like getSpeedDialFavouriteCallDetails but without the starred condition, so
		 * starred contacts are returned here as well.
		 */
		private ArrayList<ContactListEntity> getContactCallDetails() {
			String id = null;
			ArrayList<ContactListEntity> mList = new ArrayList<ContactListEntity>();
			Cursor managedCursor = null;
			try {
				managedCursor = oContext.getContentResolver().query(ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION, ContactsQuery.SELECTION_ALLCONTACT, null, ContactsQuery.SORT_ORDER);

				if (managedCursor != null) {
					while (managedCursor.moveToNext()) {
						// Get the field values
						String photoUri = managedCursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
						String name = managedCursor.getString(ContactsQuery.DISPLAY_NAME);
						// Get the contact id
						id = managedCursor.getString(ContactsQuery.ID);
						String number = "";
						Cursor phones = oContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + id,null, null);
						if (phones != null) {
							while (phones.moveToNext()) {
								number = phones.getString(phones.getColumnIndex(Phone.NUMBER));
							}
						}
						if (phones != null)
							phones.close();

						ContactListEntity mListEntity = new ContactListEntity();
						mListEntity.setId(id);
						mListEntity.setName((name != null ? name : ""));
						mListEntity.setNumber(number);
						mListEntity.setType("");
						mListEntity.setDate("");
						mListEntity.setIdentity("");
						mListEntity.setPhotoUri(photoUri);
						mListEntity.setIsRecentChecked(false);
						mListEntity.setIsRealChecked(false);
						mListEntity.setIsChecked(false);
						mList.add(mListEntity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (managedCursor != null) {
					managedCursor.close();
				}
			}
			return mList;
		}

		/**
		 * This is where the bulk of our work is done. This function is called in
		 * a background thread and should generate a new set of data to be
		 * published by the loader.
		 */
		@Override
		public ArrayList<ContactListEntity> loadInBackground() {
			mIsLoading = true;
			if (Consts.IS_DEBUG) Log.i(TAG, "+++ loadInBackground() called! +++ "+TAG);
			// Builds the rows in display order: a "Recent List" header, the starred contacts, a
			// "Contact List" header, then all contacts. A header is added only when its section
			// has rows, so 2 starred and 5 visible contacts give 9 rows.
			ArrayList<ContactListEntity> mCallList = new ArrayList<ContactListEntity>();

			try{
				mRecentCallList = getSpeedDialFavouriteCallDetails();
				RecomendedContactListNo = mRecentCallList.size();
				if (mRecentCallList.size() > 0) {
					{
						ContactListEntity mContactListEntity = new ContactListEntity();
						mContactListEntity.setIdentity("Recent List");
						mContactListEntity.setId("");
						mContactListEntity.setName("");
						mContactListEntity.setNumber("");
						mContactListEntity.setType("");
						mContactListEntity.setDate("");
						mContactListEntity.setPhotoUri("");
						mContactListEntity.setIsRecentChecked(false);
						mContactListEntity.setIsRealChecked(false);
						mContactListEntity.setIsChecked(false);
						mCallList.add(mContactListEntity);
					}
				}
				mCallList.addAll(mRecentCallList);

				mContactCallList = getContactCallDetails();
				// Set before the fragment reads it in onLoadFinished, since the loader delivers
				// only after this method returns.
				AllContactListNo = mContactCallList.size();
				if (mContactCallList.size() > 0) {
					{
						ContactListEntity mContactListEntity = new ContactListEntity();
						mContactListEntity.setIdentity("Contact List");
						mContactListEntity.setId("");
						mContactListEntity.setName("");
						mContactListEntity.setNumber("");
						mContactListEntity.setType("");
						mContactListEntity.setDate("");
						mContactListEntity.setPhotoUri("");
						mContactListEntity.setIsRecentChecked(false);
						mContactListEntity.setIsRealChecked(false);
						mContactListEntity.setIsChecked(false);
						mCallList.add(mContactListEntity);
					}
				}
				mCallList.addAll(mContactCallList);
			}catch(Exception e){
				e.printStackTrace();
				mHasError = true;
			}

			return mCallList;
		}

		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it; the implementation here just
		 * adds a little more logic.
		 */
		@Override
		public void deliverResult(ArrayList<ContactListEntity> apps) {
			mIsLoading = false;
			if (isReset()) {
				// An async query came in while the loader is stopped. We
				// don't need the result.
				if (Consts.IS_DEBUG)
					Log.w(TAG,
							"+++ Warning! An async query came in while the Loader was reset! +++ "
									+ TAG);
				if (apps != null) {
					releaseResources(apps);
					return;
				}
			}
			// The new result is cached before delivery, so onStartLoading can redeliver it later
			// without a new query.
			ArrayList<ContactListEntity> oldApps = mData;
			mData = apps;
			if (isStarted()) {
				// If the Loader is in a started state, have the superclass
				// deliver the results to the client.
				if (Consts.IS_DEBUG)
					Log.i(TAG,
							"+++ Delivering results to the LoaderManager for the ListFragment to display! +++ "
									+ TAG);
				super.deliverResult(apps);
			}
			// Invalidate the old data as we don't need it any more.
			if (oldApps != null && oldApps != apps) {
				if (Consts.IS_DEBUG)
					Log.i(TAG,
							"+++ Releasing any old data associated with this Loader. +++ "
									+ TAG);
				releaseResources(oldApps);
			}
		}

		@Override
		protected void onStartLoading() {
			if (Consts.IS_DEBUG)
				Log.i(TAG, "+++ onStartLoading() called! +++ " + TAG);
			if (mData != null) {
				// Deliver any previously loaded data immediately.
				if (Consts.IS_DEBUG)
					Log.i(TAG,
							"+++ Delivering previously loaded data to the client... " + TAG);
				deliverResult(mData);
			}
			if (takeContentChanged()) {
				// When the observer detects a change, it should call
				// onContentChanged()
				// on the Loader, which will cause the next call to
				// takeContentChanged()
				// to return true. If this is ever the case (or if the current
				// data is
				// null), we force a new load.
				if (Consts.IS_DEBUG)
					Log.i(TAG,
							"+++ A content change has been detected... so force load! +++ "
									+ TAG);
				forceLoad();
			} else if (mData == null) {
				// If the current data is null... then we should make it
				// non-null! :)
				if (Consts.IS_DEBUG)
					Log.i(TAG,
							"+++ The current data is data is null... so force load! +++ "
									+ TAG);
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// The Loader is in a stopped state, so we should attempt to cancel
			// the
			// current load (if there is one).
			mIsLoading = false;
			if (Consts.IS_DEBUG)
				Log.i(TAG, "+++ onStopLoading() called! +++ " + TAG);
			cancelLoad();
		}

		@Override
		protected void onReset() {
			if (Consts.IS_DEBUG)
				Log.i(TAG, "+++ onReset() called! +++ " + TAG);
			// Ensure the loader has been stopped.
			onStopLoading();
			if (mData != null) {
				releaseResources(mData);
				mData = null;
			}
		}

		@Override
		public void onCanceled(ArrayList<ContactListEntity> apps) {
			if (Consts.IS_DEBUG)
				Log.i(TAG, "+++ onCanceled() called! +++ " + TAG);
			super.onCanceled(apps);
			// The load has been canceled, so we should release the resources
			// associated with 'mData'.
			releaseResources(apps);
		}

		private void releaseResources(ArrayList<ContactListEntity> apps) {
			// For a simple List, there is nothing to do. For something like a
			// Cursor, we
			// would close it in this method. All resources associated with the
			// Loader
			// should be released here.
		}

		@Override
		public void forceLoad() {
			if (Consts.IS_DEBUG)
				Log.i(TAG, "+++ forceLoad() called! +++ " + TAG);
			super.forceLoad();
		}
	}

	public static interface Callbacks {
		public void onCompletedListener();
	}

	//--------------------------------- send invitation contact list  ------------------------------------------------
	CommonAsyncTask.onAsynctaskCompletedListener<String> mAsynctaskCompletedListener = new CommonAsyncTask.onAsynctaskCompletedListener<String>() {
		@Override
		public void onTaskCompleted(String mResult, int Request_id) {
			// The progress dialog is closed first, whatever the request id.
			if(dialog!=null && dialog.isShowing())
				dialog.dismiss();

			if(Request_id == 18) {

				try {
					JSONObject mJsonObject = new JSONObject(mResult);

					if(mJsonObject.has("response"))
					{
						// A success toast appears only when response.status is the string "true".
						// Any other status, or a reply without "response", shows nothing.
						if (mJsonObject.getJSONObject("response").getString("status").compareTo("true") == 0)
							new ToastUtils(getActivity()).showToast("Your invitation send sucessfully.");
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Reached on a null or malformed reply as well as on a missing status field.
					new ToastUtils(getActivity()).showToast(getResources().getString(R.string.something_wrong_alert));
				}finally{
					// Runs after both outcomes, so the screen closes whether the invitation
					// succeeded, failed or returned unreadable JSON.
					getActivity().finish();
				}
			}
		}
	};

	/**
	 * Reads the countryvalue.json asset into a string, sizing the buffer from available() and
	 * decoding it as UTF-8. Returns null if opening or reading the asset fails.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getActivity().getAssets().open("countryvalue.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}
}
