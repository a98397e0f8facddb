/*
 * Defines the tbl_sound_tags schema, pairing a sound id with a tag name under an autoincrement
 * key. Each instance opens a writable connection through its own WelneRioDatabaseHandler when it
 * is built.
 */
package com.welnerio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class AddSoundTagsDatabase {
	private final String TAG = getClass().getSimpleName();

	// Table Name...
	public static final String TABLE_SOUND_TAGS = "tbl_sound_tags";

	// Column Name....
	public static final String KEY_ID = "id";
	public static final String KEY_SOUND_ID = "SoundId";
	public static final String KEY_TAG_NAME = "tag_name";

	// Table Create Query...
	public static final String CREATE_MY_SOUND_TAG_TABLE = "CREATE TABLE " + TABLE_SOUND_TAGS + "(" 
			+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ KEY_SOUND_ID + " TEXT," 
			+ KEY_TAG_NAME + " TEXT)";

	// All Colomns...
	private String[] mAllColumns = { KEY_ID, KEY_SOUND_ID, KEY_TAG_NAME };

	// Database Handler...
	private WelneRioDatabaseHandler mDbHelper;

	// Database object Ref
	private SQLiteDatabase mDatabase;

	// Context Ref
	private Context context;

	/**
	 * A failed open is only printed, so the instance still gets built.
	 */
	public AddSoundTagsDatabase(Context context) {
		this.context = context;
		mDbHelper = new WelneRioDatabaseHandler(context);
		try {
			open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void open() throws SQLException {
		mDatabase = mDbHelper.getWritableDatabase();
	}

	/**
	 * Closes the connection held by this instance's handler; open() must be called again before
	 * further use.
	 */
	public void close() {
		mDbHelper.close();
	}

}
