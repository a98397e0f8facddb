/*
 * Defines the schema of the app's local SQLite database through SQLiteOpenHelper, which calls
 * onCreate the first time the file is opened and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. The constructor saves its context in a static field, and onUpgrade later uses
 * that field to reset two preference flags. An upgrade keeps nothing: it drops all four tables,
 * recreates them empty with the same statements onCreate uses, and sets "is_login" and
 * "is_table_exist" to false.
 */
package com.welnerio.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnerio.preferences.Preferences;

/**
 * Opens the local "WelneRioDatabase" file and owns its schema. The four tables built in onCreate
 * must stay identical to the ones rebuilt in onUpgrade.
 */
public class WelneRioDatabaseHandler extends SQLiteOpenHelper {

    /**
     * Raising this value, say to 16, sends an existing version-15 database through onUpgrade on
     * its next open, and that wipes every row in all four tables.
     */
    public static final int DATABASE_VERSION = 15;
    /**
     * The database file name. Changing it makes the helper open a new, empty file and leave the
     * old one in place.
     */
    public static final String DATABASE_NAME = "WelneRioDatabase";
    /**
     * Static and overwritten by every constructor call, so the most recently built handler's
     * context is the one onUpgrade uses. A handler is always built before any open can trigger
     * onUpgrade, so the field is set by then.
     */
    public static Context mContext;
    private final String TAG = getClass().getSimpleName();

    public WelneRioDatabaseHandler(Context context) {
        // The super constructor does not open the file. onCreate or onUpgrade runs later, on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        WelneRioDatabaseHandler.mContext = context;
    }

    /**
     * Runs only when the database file doesn't exist yet. my_welnerio's plain INTEGER PRIMARY KEY
     * lets SQLite reuse the id of a deleted highest row. The AUTOINCREMENT tables never reuse ids.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // my_welnerio
        db.execSQL("CREATE TABLE my_welnerio(" +
                "id INTEGER PRIMARY KEY,"
                + "tags TEXT," +
                "local_path TEXT," +
                "sound_id INTEGER," +
                "time_stamp TEXT," +
                "sound_name TEXT," +
                "sound_uploaded_by TEXT," +
                "sound_title TEXT," +
                "sync_to_server INTEGER," +
                "video_url TEXT)");

        // my_sound
        db.execSQL("CREATE TABLE my_sound(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "SoundId TEXT," +
                "Featured TEXT," +
                "local_path TEXT," +
                "language TEXT," +
                "country TEXT," +
                "sound_name TEXT," +
                "time_stamp TEXT," +
                "sync_to_server INTEGER," +
                "sync_to_server_my_sound INTEGER," +
                "sync_to_server_fav_my_sound TEXT," +
                "type TEXT," +
                "sound_url TEXT," +
                "added_by TEXT," +
                "added_date TEXT," +
                "is_favorite_sound TEXT," +
                "is_my_sound TEXT," +
                "isDeleted TEXT," +
                "sound_lyrics TEXT)");

        // orderRecord is the only INTEGER column here, so it sorts numerically. The other
        // flag-like columns are TEXT and compare as strings.
        db.execSQL("CREATE TABLE tbl_sound_folder(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "folder_name TEXT," +
                "uploaded_by TEXT," +
                "BannerImage TEXT," +
                "BannerUrl TEXT," +
                "GridImage TEXT," +
                "IconName TEXT," +
                "logoURL TEXT," +
                "isVideoDisplay TEXT," +
                "orderRecord INTEGER," +
                "isCategoryDeleted TEXT)");

        // Like my_welnerio, this table uses a plain INTEGER PRIMARY KEY, so a deleted highest id
        // can be handed out again. Queries must spell the column timp_stamp exactly as written
        // here.
        db.execSQL("CREATE TABLE add_language " +
                "(id INTEGER PRIMARY KEY," +
                "language_id TEXT," +
                "relation_id TEXT," +
                "language_name TEXT," +
                "country_id TEXT," +
                "country_name TEXT," +
                "timp_stamp TEXT," +
                "default_language TEXT)");
    }

    @SuppressLint("SdCardPath")
    public static void copyDatabaseToSdCard() {
    }

    /**
     * Runs inside the helper's upgrade transaction, with oldVersion taken from the file and
     * newVersion equal to DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // The helper calls this method only when the two versions differ, so in practice the
        // branch runs on every upgrade.
        if (oldVersion != newVersion) {
            // The drops must come before the creates, because the CREATE statements have no IF NOT
            // EXISTS and would fail on a table that is still there. IF EXISTS lets the drop
            // succeed even when an older schema never had the table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS my_sound");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbl_sound_folder");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS add_language");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS my_welnerio");
            // my_sound
            sqLiteDatabase.execSQL("CREATE TABLE my_sound(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "SoundId TEXT," +
                    "Featured TEXT," +
                    "local_path TEXT," +
                    "language TEXT," +
                    "country TEXT," +
                    "sound_name TEXT," +
                    "time_stamp TEXT," +
                    "sync_to_server INTEGER," +
                    "sync_to_server_my_sound INTEGER," +
                    "sync_to_server_fav_my_sound TEXT," +
                    "type TEXT," +
                    "sound_url TEXT," +
                    "added_by TEXT," +
                    "added_date TEXT," +
                    "is_favorite_sound TEXT," +
                    "is_my_sound TEXT," +
                    "isDeleted TEXT," +
                    "sound_lyrics TEXT)");

            sqLiteDatabase.execSQL("CREATE TABLE tbl_sound_folder(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "folder_name TEXT," +
                    "uploaded_by TEXT," +
                    "BannerImage TEXT," +
                    "BannerUrl TEXT," +
                    "GridImage TEXT," +
                    "IconName TEXT," +
                    "logoURL TEXT," +
                    "isVideoDisplay TEXT," +
                    "orderRecord INTEGER," +
                    "isCategoryDeleted TEXT)");

            sqLiteDatabase.execSQL("CREATE TABLE add_language " +
                    "(id INTEGER PRIMARY KEY," +
                    "language_id TEXT," +
                    "relation_id TEXT," +
                    "language_name TEXT," +
                    "country_id TEXT," +
                    "country_name TEXT," +
                    "timp_stamp TEXT," +
                    "default_language TEXT)");

            // my_welnerio
            sqLiteDatabase.execSQL("CREATE TABLE my_welnerio(" +
                    "id INTEGER PRIMARY KEY,"
                    + "tags TEXT," +
                    "local_path TEXT," +
                    "sound_id INTEGER," +
                    "time_stamp TEXT," +
                    "sound_name TEXT," +
                    "sound_uploaded_by TEXT," +
                    "sound_title TEXT," +
                    "sync_to_server INTEGER," +
                    "video_url TEXT)");

            // Clears both flags as part of the wipe, through the static context the constructor
            // captured.
            Preferences.setPreference(mContext,"is_login", false);
            Preferences.setPreference(mContext,"is_table_exist", false);

        }
    }
}
