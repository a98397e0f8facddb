/*
 * Holds recorded sound entries in my_welnerio, each with tags, a local file path, a sound id and a
 * sync_to_server flag. The constructor opens the connection, and every read, write and delete
 * after that uses the cached mDatabase directly without reopening. getUnSyncVelfieData selects
 * rows by sync flag, and updateColumnVelfie changes rows by sound id. Full rows are turned into
 * models through cursorToWelneRio. If the first open fails, mDatabase stays null and the later
 * methods throw NullPointerException.
 */
package com.welnerio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welnerio.model.WelneRioModel;
import com.velfie.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * Accesses the my_welnerio table. The handler is static and shared by all instances. Each instance
 * caches its own database reference.
 */
public class MyWelnerioDatabase {

	public static final String TAG = "MyWelnerioDatabase";

	// Table Name
	public static final String TABLE_MY_WELNERIO = "my_welnerio";
	// Column Names
	public static final String KEY_ID = "id";
	public static final String KEY_TAGS = "tags";
	public static final String KEY_LOCAL_PATH = "local_path";
	public static final String KEY_SOUND_ID = "sound_id";
	public static final String KEY_TIME_STAMP = "time_stamp";
	public static final String KEY_SOUND_NAME = "sound_name";
	public static final String KEY_SOUND_UPLOADED_BY = "sound_uploaded_by";
	public static final String KEY_SOUND_TITLE = "sound_title";
	public static final String KEY_SYNC_TO_SERVER = "sync_to_server";
	public static final String KEY_VIDEO_URL = "video_url";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_COUNTRY = "country";

	
	// Table Create Statements
	// Velfie table create statement
	public static final String CREATE_MY_WELNERIO_TABLE = "CREATE TABLE "
            + TABLE_MY_WELNERIO + "(" 
            + KEY_ID + " INTEGER PRIMARY KEY," 
            + KEY_TAGS + " TEXT," 
            + KEY_LOCAL_PATH + " TEXT," 
            + KEY_SOUND_ID + " INTEGER,"
            + KEY_TIME_STAMP + " TEXT,"
            + KEY_SOUND_NAME + " TEXT,"
            + KEY_SOUND_UPLOADED_BY + " TEXT,"
            + KEY_SOUND_TITLE + " TEXT,"
            + KEY_SYNC_TO_SERVER + " INTEGER,"
            + KEY_VIDEO_URL + " TEXT)";

	private SQLiteDatabase mDatabase;
	
	private String[] mAllColumns = {KEY_ID, KEY_TAGS, KEY_LOCAL_PATH, KEY_SOUND_ID, KEY_TIME_STAMP, KEY_SOUND_NAME, KEY_SOUND_UPLOADED_BY, KEY_SOUND_TITLE, KEY_SYNC_TO_SERVER, KEY_VIDEO_URL};

	public static WelneRioDatabaseHandler welneRioDatabaseHandler;
	public static Context mContext;

	public MyWelnerioDatabase(Context context) {
		mContext = context;
		// The handler is created only once, from the first context passed in; later contexts are
		// stored in mContext but do not replace it.
		if (welneRioDatabaseHandler == null) {
			welneRioDatabaseHandler = new WelneRioDatabaseHandler(context);
		}
		try {
			openDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens only when nothing is cached, so repeated calls return the same object. Any failure is
	 * caught and printed, so the caller sees null instead of an exception.
	 */
	public synchronized SQLiteDatabase openDatabase() throws SQLException {
		try {
			if (mDatabase == null)
				mDatabase = welneRioDatabaseHandler.getWritableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mDatabase;
	}

	/**
	 * If a writable database is already cached, that one is returned and no readable handle is
	 * requested.
	 */
	public synchronized SQLiteDatabase openReadDatabase() throws SQLException {
		try {
			if (mDatabase == null)
				mDatabase = welneRioDatabaseHandler.getReadableDatabase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
	}

	/**
	 * Clears the shared handler so the next constructor builds a new one; instances that already
	 * cached mDatabase keep using it.
	 */
	public synchronized void exit() {
		welneRioDatabaseHandler = null;
		if (Consts.IS_DEBUG)
			Log.e(TAG, "dbhelper : " + welneRioDatabaseHandler);

	}

	/**
	 * Create Welnerio into Database.
	 * 
	 * @param model
	 */
	public void createValfee(WelneRioModel model) {
		// KEY_ID is left out, so SQLite assigns the INTEGER PRIMARY KEY itself. The insert's row
		// id, or -1 on failure, is discarded.
		ContentValues values = new ContentValues();
		values.put(KEY_TAGS, model.getTags());
		values.put(KEY_LOCAL_PATH, model.getLocalPath());
		values.put(KEY_SOUND_ID, model.getSoundId());
		values.put(KEY_TIME_STAMP, model.getTimeStamp());
		values.put(KEY_SOUND_NAME, model.getSoundName());
		values.put(KEY_SOUND_TITLE, model.getSoundTitle());
		values.put(KEY_SOUND_UPLOADED_BY, model.getSoundUploadedBy());
		values.put(KEY_SYNC_TO_SERVER, model.getSyncToServer());
		values.put(KEY_VIDEO_URL, model.getVideoURL());
		mDatabase.insert(TABLE_MY_WELNERIO, null, values);
	}
	
	
	public boolean isVelfieSoundIDExists(String mSoundID) 
	{
		boolean isVelfieSoundIDExists = false;
		Cursor c = null;

		// sound_id has INTEGER affinity, so SQLite converts a numeric string argument such as "42"
		// before comparing and it matches a stored 42.
		c = mDatabase.query(TABLE_MY_WELNERIO, new String[] { "*" }, KEY_SOUND_ID + "=?", new String[] { mSoundID }, null, null, null);

		if (c.getCount() > 0) {
			isVelfieSoundIDExists = true;
		}

		if (c != null)
			c.close();

		return isVelfieSoundIDExists;
	}
	
	public long updateColumnVelfie(String mSoundID, ContentValues values) 
	{
		// Updates every row carrying this sound id and returns how many rows changed, 0 if none.
		return mDatabase.update(TABLE_MY_WELNERIO, values, KEY_SOUND_ID + "= ?", new String[] { mSoundID });
	}
	

	public ArrayList<WelneRioModel> getUnSyncVelfieData(int SysncFlag)
	{
		ArrayList<WelneRioModel> arrListSyncData = new ArrayList<WelneRioModel>();
		Cursor cursor = null;
		try
		{
			// SysncFlag is an int, so concatenating it into the SQL yields a plain number, e.g.
			// "... WHERE sync_to_server= 0;".
			cursor = mDatabase.rawQuery("SELECT * FROM " + TABLE_MY_WELNERIO + " WHERE " + KEY_SYNC_TO_SERVER + "= " + SysncFlag + ";", null);

			if (cursor != null && cursor.getCount() > 0)
			{
				if (Consts.IS_DEBUG)
					Log.e(TAG, "Cursor Count: " + cursor.getCount());

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
				{
					WelneRioModel velfieModel = new WelneRioModel();
					if (Consts.IS_DEBUG)
						Log.e(TAG, "Sound ID: " + cursor.getString(cursor.getColumnIndex(KEY_SOUND_ID)));
					
					if (Consts.IS_DEBUG)
						Log.e(TAG, "Video Path Name : " + cursor.getString(cursor.getColumnIndex(KEY_LOCAL_PATH)));
					
					// Only the sound id and local path are filled in. A null sound_id makes
					// Long.parseLong throw NumberFormatException, which the catch below turns into
					// a null result.
					velfieModel.setSoundId(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_SOUND_ID))));
					velfieModel.setLocalPath(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_PATH)));
					arrListSyncData.add(velfieModel);
				}
			}

		}
		catch (SQLiteException e)
		{
			// Any failure returns null, not an empty list, so callers must check for null
			// separately from the no-rows case.
			return null;

		}
		catch (Exception e)
		{
			return null;

		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return arrListSyncData;

	}

	public void deleteWelneRio(WelneRioModel welneRio) {
		long id = welneRio.getId();
		// Matches on the primary key taken from the model, so the model should come from
		// cursorToWelneRio; an id with no row deletes nothing.
		mDatabase.delete(TABLE_MY_WELNERIO, KEY_ID + " = " + id, null);
	}

	/**
	 * Returns the Welnerio by particular sound id.
	 * 
	 * @param SoundId
	 * @return list
	 */
	public List<WelneRioModel> getvelfeesOfSoundId(long SoundId) {
		List<WelneRioModel> list = new ArrayList<WelneRioModel>();

		Cursor cursor = mDatabase.query(TABLE_MY_WELNERIO, mAllColumns, KEY_SOUND_ID + " = ?", new String[] { String.valueOf(SoundId) }, null, null, null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			WelneRioModel welneRioModel = cursorToWelneRio(cursor);
			// Added to list when sound id is equal to provided sound id.
			list.add(welneRioModel);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return list;
	}

	/**
	 * Returns all the velfees from myWelneRio.
	 * 
	 * @return list
	 */
	public ArrayList<WelneRioModel> getAllWelneRio() {
		ArrayList<WelneRioModel> list = new ArrayList<WelneRioModel>();

		// Sorting by id descending puts the most recently inserted rows first, since SQLite
		// assigns rising ids.
		Cursor cursor = mDatabase.query(TABLE_MY_WELNERIO, mAllColumns, null, null, null, null, KEY_ID + " DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WelneRioModel welneRioModel = cursorToWelneRio(cursor);
				list.add(welneRioModel);
				cursor.moveToNext();
			}
			// make sure to close the cursor
			cursor.close();
		}
		return list;
	}

	/**
	 * Returns the welnerio of the provided id.
	 * 
	 * @param id
	 * @return
	 */
	public WelneRioModel getWelneRioById(long id) {
		// A row with this id must exist. Otherwise cursorToWelneRio reads from an unpositioned
		// cursor and throws.
		WelneRioModel welneRioModel = null;
		Cursor cursor = mDatabase.query(TABLE_MY_WELNERIO, mAllColumns, KEY_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		welneRioModel = cursorToWelneRio(cursor);
		cursor.close();
		return welneRioModel;
	}

	/**
	 * Returns the velfees cursor as model.
	 * 
	 * @param cursor
	 * @return
	 */
	protected WelneRioModel cursorToWelneRio(Cursor cursor) {
		WelneRioModel welneRioModel = new WelneRioModel();
		// Every column is looked up by name, so the order of mAllColumns does not matter;
		// sync_to_server is selected but not copied into the model.
		welneRioModel.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
		welneRioModel.setTags(cursor.getString(cursor.getColumnIndex(KEY_TAGS)));
		welneRioModel.setLocalPath(cursor.getString(cursor.getColumnIndex(KEY_LOCAL_PATH)));
		welneRioModel.setSoundId(cursor.getInt(cursor.getColumnIndex(KEY_SOUND_ID)));
		welneRioModel.setTimeStamp(cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
		welneRioModel.setSoundName(cursor.getString(cursor.getColumnIndex(KEY_SOUND_NAME)));
		welneRioModel.setSoundTitle(cursor.getString(cursor.getColumnIndex(KEY_SOUND_TITLE)));
		welneRioModel.setSoundUploadedBy(cursor.getString(cursor.getColumnIndex(KEY_SOUND_UPLOADED_BY)));
		welneRioModel.setVideoURL(cursor.getString(cursor.getColumnIndex(KEY_VIDEO_URL)));
		return welneRioModel;
	}
	
	
	public long deleteMyVelfieID(String soundName) 
	{
		// Deletes every row whose sound_title equals the argument and returns how many were
		// removed.
		return mDatabase.delete(TABLE_MY_WELNERIO, KEY_SOUND_TITLE + "=?", new String[] { soundName });
	}
	
}
