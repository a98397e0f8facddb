/*
 * Stores one row per language in the add_language table. InsertIntoOfferListDB inserts or updates
 * by relation_id. UpdateLanguageAndTimeStamp and getTimeStamp look rows up by lowercased
 * language_name. The three list readers scan the whole table in SQLite's row order, since none
 * sets an ORDER BY. The CREATE and ALTER strings are public so the database handler can build or
 * upgrade the schema.
 */
package com.welnerio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welnerio.model.AddLanguageModel;
import com.velfie.Consts;

import java.util.ArrayList;

/**
 * Wraps the add_language table through its own WelneRioDatabaseHandler. The constructor opens a
 * writable database, and most methods use that connection. getTimeStamp and
 * UpdateLanguageAndTimeStamp close it when done, so the other methods open it again first.
 */
public class AddLanguageDatabase {

	public static final String TAG = "AddLanguageDatabase";

	// Table Name
	public static final String TABLE_ADD_LANGUAGE = "add_language";

	// Column Name....
	public static final String KEY_ID = "id";
	public static final String KEY_LANGUAGE_ID = "language_id";
	public static final String KEY_RELATION_ID = "relation_id";
	public static final String KEY_LANGUAGE_NAME = "language_name";
	public static final String KEY_COUNTRY_ID = "country_id";
	public static final String KEY_COUNTRY_NAME = "country_name";
	public static final String KEY_TIME_STAMP = "timp_stamp";
	public static final String KEY_DEFAULT_LANGUAGE = "default_language";

	// Table Create Query add_language
	public static final String CREATE_ADD_LANGUAGE_TABLE = "CREATE TABLE " + TABLE_ADD_LANGUAGE + " ("
			+ KEY_ID + " INTEGER PRIMARY KEY,"
			+ KEY_LANGUAGE_ID + " TEXT,"
			+ KEY_RELATION_ID + " TEXT,"
			+ KEY_LANGUAGE_NAME + " TEXT,"
			+ KEY_COUNTRY_ID + " TEXT,"
			+ KEY_COUNTRY_NAME + " TEXT,"
			+ KEY_TIME_STAMP + " TEXT,"
			+ KEY_DEFAULT_LANGUAGE + " TEXT)";

	/**
	 * Adds the time stamp column to a table that lacks it; SQLite rejects ADD COLUMN for a column
	 * that already exists, so this must run only on tables created without it.
	 */
	public static final String ALTER_ADD_LANGUAGE_TABLE = "ALTER TABLE " + TABLE_ADD_LANGUAGE
			+ " ADD COLUMN " + KEY_TIME_STAMP + " TEXT;";

	/**
	 * Same rule as the time stamp ALTER: run it only on an add_language table that has no
	 * default_language column yet.
	 */
	public static final String ALTER_DEFAULT_LANGUAGE_TABLE = "ALTER TABLE " + TABLE_ADD_LANGUAGE
			+ " ADD COLUMN " + KEY_DEFAULT_LANGUAGE + " TEXT;";

	// Database object Ref
	private SQLiteDatabase mDatabase;

	// All Colomns...
	private String[] mAllColumns = { KEY_ID, KEY_LANGUAGE_ID, KEY_RELATION_ID, KEY_LANGUAGE_NAME, KEY_COUNTRY_ID, KEY_COUNTRY_NAME, KEY_TIME_STAMP };

	// Database Handler ref
	private WelneRioDatabaseHandler welneRioDatabaseHandler;

	/**
	 * getWritableDatabase reports failure as SQLiteException, a subclass of SQLException, so a
	 * failure here is only printed and mDatabase stays unset until a later open() succeeds.
	 */
	public AddLanguageDatabase(Context context) {
		welneRioDatabaseHandler = new WelneRioDatabaseHandler(context);
		try {
			open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void open() throws SQLException {
		mDatabase = welneRioDatabaseHandler.getWritableDatabase();
	}
	
	public void close() {
		welneRioDatabaseHandler.close();
	}
	
	/*
	 * Insert Add Language into DB
	 */
	public long InsertIntoOfferListDB(ContentValues mEntity, String mRelationID) {
		// Holds two kinds of result: the count of updated rows on the update path, or the new row
		// id (-1 if SQLite rejects it) on the insert path; 0 if an exception is thrown first.
		long id = 0;
		try {
			open();

			// isRelationIDExists does not open the database itself, so the open() just above is
			// what makes mDatabase usable here.
			if (isRelationIDExists(mRelationID)) {
				// Example: if two rows carry relation_id "7", both get the new values and id
				// becomes 2; with no such row the insert path runs instead.
				id = mDatabase.update(TABLE_ADD_LANGUAGE, mEntity, KEY_RELATION_ID + "=?", new String[] { mRelationID });
				if (Consts.IS_DEBUG)
					Log.e(TAG, "Add Language DB Updated: " + id + "Row: " + mRelationID);
			} else {
				id = mDatabase.insert(TABLE_ADD_LANGUAGE, null, mEntity);
				if (Consts.IS_DEBUG)
					Log.e(TAG, "Add Language DB Insert : " + id);
			}
		} catch (SQLiteException se) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, Log.getStackTraceString(se));
		} catch (Exception ex) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, Log.getStackTraceString(ex));
		}
		return id;
	}
	
	
	public long UpdateLanguageAndTimeStamp(ContentValues mEntity, String mLanguageName) {
		long id = 0;
		try {
			open();

			// Both the existence check and the update match the lowercased name, and SQLite's
			// default text comparison is case-sensitive, so only rows whose language_name was
			// stored in lowercase are found.
			if (isLanguageExists(mLanguageName.toLowerCase())) {
				id = mDatabase.update(TABLE_ADD_LANGUAGE, mEntity, KEY_LANGUAGE_NAME + "=?", new String[] { mLanguageName.toLowerCase() });
			}
			// Closing the handler here means any method that skips open() afterwards, such as a
			// direct isRelationIDExists call, has no live connection.
			close();
		} catch (SQLiteException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return id;
	}
	
	
	/**
	 * Returns 0 when no row has this language name, or when the matching row's time stamp is 0.
	 */
	public long getTimeStamp(String language) {

		long timeStamp = 0;
		open();
		Cursor cursor = mDatabase.query(TABLE_ADD_LANGUAGE, new String[] { KEY_TIME_STAMP }, KEY_LANGUAGE_NAME + "=?", new String[] { language.toLowerCase() }, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			// The time stamp of the last matching row is returned.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Long.parseLong throws NumberFormatException for a null or non-numeric stored
				// value; it is not caught here, so it reaches the caller and the close() below is
				// not reached.
				timeStamp = Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
			}
		}
		close();
		return timeStamp;
	}
	

	/**
	 * Precondition: mDatabase must already be open. Any count above zero means true, so duplicate
	 * relation ids are not told apart.
	 */
	public boolean isRelationIDExists(String mRelationID) {
		boolean isRelationIDExists = false;
		Cursor c = null;

		c = mDatabase.query(TABLE_ADD_LANGUAGE, new String[] { "*" }, KEY_RELATION_ID + "=?", new String[] { mRelationID }, null, null, null);

		if (c.getCount() > 0) {
			isRelationIDExists = true;
		}

		if (c != null)
			c.close();

		return isRelationIDExists;
	}
	
	/**
	 * Compares the name exactly as passed, with no lowercasing, so callers that need a
	 * case-insensitive match must lowercase it first, as UpdateLanguageAndTimeStamp does.
	 */
	public boolean isLanguageExists(String mLanguageName) {
		boolean isLanguageExists = false;
		Cursor c = null;
		open();

		c = mDatabase.query(TABLE_ADD_LANGUAGE, new String[] { "*" }, KEY_LANGUAGE_NAME + "=?", new String[] { mLanguageName }, null, null, null);

		if (c.getCount() > 0) {
			isLanguageExists = true;
		}

		if (c != null)
			c.close();

		return isLanguageExists;
	}
	
	
	public ArrayList<AddLanguageModel> getAddLanguageData() {
		ArrayList<AddLanguageModel> arrListAddLanguage = new ArrayList<AddLanguageModel>();
		Cursor cursor = null;
		try {
			open();
			// mAllColumns has no default_language, so that column never reaches the model.
			cursor = mDatabase.query(TABLE_ADD_LANGUAGE, mAllColumns, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					AddLanguageModel addLanguageModel = new AddLanguageModel();
					addLanguageModel.setCountryID(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_ID)));
					addLanguageModel.setCountryLanguage(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY_NAME)));
					addLanguageModel.setLanguageID(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_ID)));
					addLanguageModel.setLanguageName(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_NAME)));
					addLanguageModel.setRelationID(cursor.getString(cursor.getColumnIndex(KEY_RELATION_ID)));
					addLanguageModel.setCurrentTimeStamp(cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
					arrListAddLanguage.add(addLanguageModel);
				}
			}
		} catch (SQLiteException se) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, Log.getStackTraceString(se));
			// Clearing drops rows read before the failure, so on error the caller gets an empty
			// list rather than a partial one.
			arrListAddLanguage.clear();
		} catch (Exception ex) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, Log.getStackTraceString(ex));
			arrListAddLanguage.clear();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrListAddLanguage;
	}
	
	
	
	/**
	 * Returns language_name of every row, nulls included; on any exception the list comes back
	 * empty.
	 */
	public ArrayList<String> getLanguageName() {
		ArrayList<String> arrListLanguageName = new ArrayList<String>();
		Cursor cursor = null;
		try {
			open();
			cursor = mDatabase.query(TABLE_ADD_LANGUAGE, mAllColumns, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					arrListLanguageName.add(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_NAME)));
				}
			}
		} catch (SQLiteException se) {
			se.printStackTrace();
			arrListLanguageName.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
			arrListLanguageName.clear();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrListLanguageName;
	}

	
	/**
	 * Returns the raw time stamp text of every row, unparsed and possibly null; on any exception
	 * the list comes back empty.
	 */
	public ArrayList<String> getTimeStamps() {
		ArrayList<String> arrListTimeStamp = new ArrayList<String>();
		Cursor cursor = null;
		try {
			open();
			cursor = mDatabase.query(TABLE_ADD_LANGUAGE, mAllColumns, null, null, null, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					arrListTimeStamp.add(cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
				}
			}
		} catch (SQLiteException se) {
			se.printStackTrace();
			arrListTimeStamp.clear();
		} catch (Exception ex) {
			ex.printStackTrace();
			arrListTimeStamp.clear();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arrListTimeStamp;
	}
	
}
