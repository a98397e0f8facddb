package com.welnerio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welnerio.model.ChildFolderSoundsModel;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.model.SearchSoundModel;
import com.welnerio.model.SoundModel;
import com.welnerio.model.WelneRioModel;
import com.velfie.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * This class handles the database operations on the sound and sound folder
 * tables.
 */
public class MySoundDatabase {

    public static final String TAG = "MySoundDatabase";

    /**
     * Shared by all instances. The first constructor call creates it, and it is created again
     * after exit() clears it.
     */
    public static WelneRioDatabaseHandler mDbHelper;
    /**
     * Per instance, set by the first successful open call and never reset. Whichever of
     * openDatabase or openReadDatabase runs first decides what later calls return.
     */
    public SQLiteDatabase mDatabase;
    /**
     * Overwritten by every constructor call; deleteSound passes it on to MyWelnerioDatabase.
     */
    public static Context mContext;

    // Table name
    public static final String TABLE_MY_SOUND = "my_sound";
    public static final String TABLE_SOUND_FOLDER = "tbl_sound_folder";

    // COLUMN name
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SOUND_ID = "SoundId";
    public static final String KEY_FEATURE_TAG = "Featured";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_LOCAL_PATH = "local_path";
    public static final String KEY_TIME_STAMP = "time_stamp";
    public static final String KEY_SYNC_TO_SERVER = "sync_to_server";
    public static final String KEY_SYNC_TO_SERVER_MY_SOUND = "sync_to_server_my_sound";
    public static final String KEY_FAVORITE_SOUND = "is_favorite_sound";
    public static final String KEY_SYNC_TO_SERVER_FAV_MY_SOUND = "sync_to_server_fav_my_sound";
    public static final String KEY_MY_SOUND = "is_my_sound";
    public static final String KEY_SOUND_NAME = "sound_name";
    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_SOUND_URL = "sound_url";
    public static final String KEY_ADDED_BY = "added_by";
    public static final String KEY_ADDED_DATE = "added_date";

    public static final String KEY_UPLOADED_BY = "uploaded_by";
    public static final String KEY_BANNERIMG = "BannerImage";
    public static final String KEY_BANNERURL = "BannerUrl";
    public static final String KEY_GRIDIMG = "GridImage";
    public static final String KEY_ICONNAME = "IconName";
    public static final String KEY_LOGO = "logoURL";
    public static final String KEY_IS_VIDEO_DISPLAY = "isVideoDisplay";
    public static final String KEY_IS_DELETED = "isDeleted";
    public static final String KEY_IS_CATEGORY_DELETE = "isCategoryDeleted";
    public static final String KEY_ORDER_RECORD = "orderRecord";
    /**
     * Same column name as KEY_ID, so a join of the two tables yields two "id" columns.
     */
    public static final String KEY_FOLDER_ID = "id";
    public static final String KEY_LYRICS = "sound_lyrics";

    // Sound columns
    private String[] mAllColumns = { KEY_SOUND_ID, KEY_FEATURE_TAG,
            KEY_LOCAL_PATH, KEY_LANGUAGE, KEY_COUNTRY, KEY_SOUND_NAME,
            KEY_TIME_STAMP, KEY_SYNC_TO_SERVER, KEY_SYNC_TO_SERVER_MY_SOUND,
            KEY_SYNC_TO_SERVER_FAV_MY_SOUND, KEY_TYPE, KEY_SOUND_URL,
            KEY_ADDED_BY, KEY_ADDED_DATE, KEY_FAVORITE_SOUND, KEY_MY_SOUND,
            KEY_IS_DELETED, KEY_LYRICS};

    // Sound folder columns
    private String[] mAllColumnsFolder = { KEY_FOLDER_ID, KEY_FOLDER_NAME,
            KEY_UPLOADED_BY, KEY_BANNERIMG, KEY_BANNERURL, KEY_GRIDIMG,
            KEY_ICONNAME, KEY_LOGO, KEY_IS_VIDEO_DISPLAY, KEY_ORDER_RECORD,
            KEY_IS_CATEGORY_DELETE};

    // Table Creation
    public static final String CREATE_FOLDER_TABLE = "CREATE TABLE "
            + TABLE_SOUND_FOLDER + "(" + KEY_FOLDER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_FOLDER_NAME + " TEXT,"
            + KEY_UPLOADED_BY + " TEXT," + KEY_BANNERIMG + " TEXT,"
            + KEY_BANNERURL + " TEXT," + KEY_GRIDIMG + " TEXT," + KEY_ICONNAME
            + " TEXT," + KEY_LOGO + " TEXT," + KEY_IS_VIDEO_DISPLAY + " TEXT,"
            + KEY_ORDER_RECORD + " INTEGER," + KEY_IS_CATEGORY_DELETE + " TEXT" + ")";

    /**
     * my_sound has no unique constraint on SoundId or Featured. The check in InsertIntoOfferListDB
     * is the only thing keeping one row per pair, and only when isComingMySound is false.
     */
    public static final String CREATE_MY_SOUND_TABLE = "CREATE TABLE "
            + TABLE_MY_SOUND + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SOUND_ID + " TEXT,"
            + KEY_FEATURE_TAG + " TEXT," + KEY_LOCAL_PATH + " TEXT,"
            + KEY_LANGUAGE + " TEXT," + KEY_COUNTRY + " TEXT," + KEY_SOUND_NAME
            + " TEXT," + KEY_TIME_STAMP + " TEXT," + KEY_SYNC_TO_SERVER
            + " INTEGER," + KEY_SYNC_TO_SERVER_MY_SOUND + " INTEGER,"
            + KEY_SYNC_TO_SERVER_FAV_MY_SOUND + " TEXT," + KEY_TYPE + " TEXT,"
            + KEY_SOUND_URL + " TEXT," + KEY_ADDED_BY + " TEXT," + KEY_ADDED_DATE
            + " TEXT," + KEY_FAVORITE_SOUND + " TEXT," + KEY_MY_SOUND + " TEXT,"
            + KEY_IS_DELETED + " TEXT," + KEY_LYRICS + " TEXT" + ")";

    // Appended column update
    public static final String ALTER_GRIDIMG_TABLE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_GRIDIMG + " TEXT;";
    /**
     * These ALTER statements add folder columns that CREATE_FOLDER_TABLE already contains, for a
     * folder table that lacks them. Running one on a table that already has the column fails with
     * a duplicate column error.
     */
    public static final String ALTER_ICONNAME_TABLE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_ICONNAME + " TEXT;";
    public static final String ALTER_LOGO_TABLE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_LOGO + " TEXT;";
    public static final String ALTER_IS_VIDEO_DISPLAY = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_IS_VIDEO_DISPLAY
            + " TEXT;";
    public static final String ALTER_ORDER_RECORD = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_ORDER_RECORD
            + " INTEGER;";
    public static final String ALTER_BANNERIMG_TABLE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_BANNERIMG + " TEXT;";
    public static final String ALTER_BANNERURL_TABLE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_BANNERURL + " TEXT;";
    public static final String ALTER_IS_CATEGORY_DELETE = "ALTER TABLE "
            + TABLE_SOUND_FOLDER + " ADD COLUMN " + KEY_IS_CATEGORY_DELETE
            + " TEXT;";

    /**
     * Creates the shared {@link #mDbHelper} if it does not exist yet and
     * calls {@link #openDatabase()} to open the writable database.
     *
     * @param context
     *            The Context within which to work, used to create the DB
     */
    public MySoundDatabase(Context context) {
        mContext = context;
        // Later contexts do not replace the helper; it keeps the context of the instance that
        // created it.
        if (mDbHelper == null) {
            mDbHelper = new WelneRioDatabaseHandler(context);
        }
        try {
            // openDatabase catches its own errors, so on failure mDatabase stays null. Methods
            // here without a catch-all then throw NullPointerException on first use.
            openDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to open the database and return the instance of
     * SQLiteDatabase. The writable database is only fetched when
     * {@link #mDatabase} is null, otherwise this method simply returns
     * {@link #mDatabase}
     *
     * @return {@link #mDatabase}
     * @throws SQLException
     */
    public synchronized SQLiteDatabase openDatabase() throws SQLException {
        try {
            // Guarded only by this instance's lock; other instances keep their own field.
            if (mDatabase == null)
                mDatabase = mDbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mDatabase;
    }

    /**
     * Fetches the readable database if {@link #mDatabase} is null; otherwise
     * it simply returns {@link #mDatabase}
     *
     * @return {@link #mDatabase}
     * @throws SQLException
     */
    public synchronized SQLiteDatabase openReadDatabase() throws SQLException {
        try {
            // The constructor already opened the writable database, so this normally returns that
            // writable handle.
            if (mDatabase == null)
                mDatabase = mDbHelper.getReadableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mDatabase;
    }

    /**
     * Does nothing; the database is left open.
     */
    public synchronized void closeDatabase() {
    }

    /**
     * Releases the shared database helper.
     */
    public synchronized void exit() {
        // Existing instances keep their mDatabase; only new instances build a fresh helper. The
        // debug log therefore always prints null.
        mDbHelper = null;
        if(Consts.IS_DEBUG) 
        Log.e(TAG, "dbhelper : " + mDbHelper);

    }

    /**
     * This method is used to create record in database.
     * <p/>
     * The fields of the passed {@link SoundModel} object are stored in the
     * {@link #TABLE_MY_SOUND} table.
     *
     * @param model
     *            The {@link SoundModel} which will passed to insert into
     *            database
     * @return model The same {@link SoundModel} instance
     */
    public SoundModel createSound(SoundModel model, boolean isComingMySound) {
        // Failures are only printed, and the same model is returned either way, so callers cannot
        // tell whether the row was written.
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_SOUND_ID, model.getSoundID());
            values.put(KEY_FEATURE_TAG, model.getTags());
            values.put(KEY_LOCAL_PATH, model.getLocalPath());
            values.put(KEY_LANGUAGE, model.getLanguage());
            values.put(KEY_COUNTRY, model.getCountry());
            values.put(KEY_SOUND_NAME, model.getSoundName());
            values.put(KEY_TIME_STAMP, model.getTimeStamp());
            values.put(KEY_SYNC_TO_SERVER, model.getSyncToServer());
            values.put(KEY_SYNC_TO_SERVER_MY_SOUND, model.getSyncMySoundToServer());
            values.put(KEY_SYNC_TO_SERVER_FAV_MY_SOUND, model.getSyncMyfavToServer());
            values.put(KEY_TYPE, model.getType());
            values.put(KEY_SOUND_URL, model.getSoundUrl());
            values.put(KEY_ADDED_BY, model.getAddedBy());
            values.put(KEY_ADDED_DATE, model.getAddedDate());
            values.put(KEY_FAVORITE_SOUND, model.getIsFavorite());
            values.put(KEY_MY_SOUND, model.getIsMySound());
            values.put(KEY_IS_DELETED, model.getIsDeleted());
            values.put(KEY_LYRICS, model.getSoundLyrics());

            InsertIntoOfferListDB(values, model.getSoundID(), isComingMySound);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Only the columns put below are written. On insert, others such as country, type, time_stamp
     * and the sync flags are NULL; on update they keep their stored values. Rows with a NULL sync
     * flag never match the "=" filters in getUnSyncMySoundData and getUnSyncMyfavSound.
     */
    public SearchSoundModel createSearchSound(SearchSoundModel model, boolean isComingMySound) {
        try {
            ContentValues values = new ContentValues();

            values.put(KEY_SOUND_ID, model.getSoundId());
            values.put(KEY_FEATURE_TAG, model.getFeatured());
            values.put(KEY_LOCAL_PATH, model.getLocalPath());
            values.put(KEY_LANGUAGE, model.getLanguage());
            values.put(KEY_SOUND_NAME, model.getSoundTitle());
            values.put(KEY_SOUND_URL, model.getSoundURL());
            values.put(KEY_ADDED_BY, model.getAdminName());
            values.put(KEY_ADDED_DATE, model.getAddDate());
            values.put(KEY_FAVORITE_SOUND, model.getIs_favorite_sound());
            values.put(KEY_MY_SOUND, model.getIsMySound());
            values.put(KEY_LYRICS, model.getSoundLyrics());

            InsertIntoOfferListDB(values, model.getSoundId(), isComingMySound);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * When isComingMySound is true the record is always inserted. Otherwise
     * this method checks whether the SoundId with the same feature tag exists
     * in the database; if it does not the record is inserted, else the
     * existing record is updated.
     *
     * @param mEntity
     *            The {@link ContentValues} object which will insert into
     *            database. This object will have all fields of the table
     * @param mSoundID
     *            The {@link String} object which will have the sound id which
     *            needs to be searched
     * @return id The inserted row id or the number of updated rows
     */
    public long InsertIntoOfferListDB(ContentValues mEntity, String mSoundID, boolean isComingMySound) {
        long id = 0;
        try {

            // Existence is keyed on the SoundId and Featured pair, so the same SoundId under
            // another feature tag counts as a new row. The check also runs when isComingMySound is
            // true, although its result is not used then.
            boolean isSoundIDExists = isSoundIDExists(mSoundID,
                    mEntity.getAsString(KEY_FEATURE_TAG));
            if (!isComingMySound) {
                if (!isSoundIDExists) {
                    // insert returns the new row id, or -1 if SQLite rejects the row.
                    id = mDatabase.insert(TABLE_MY_SOUND, null, mEntity);
                } else {
                    // update returns the number of rows changed, so this method returns a row id
                    // in one branch and a count in the other.
                    id = mDatabase.update(TABLE_MY_SOUND, mEntity,
                            KEY_SOUND_ID + "= ? AND " + KEY_FEATURE_TAG + "= ? "
                            , new String[] {mSoundID, mEntity.getAsString(KEY_FEATURE_TAG)});
                }
            }
            // With isComingMySound true every call inserts a new row, so repeated calls with the
            // same SoundId and tag leave several rows. Readers such as LocalPathExists then take
            // the last one the cursor returns.
            if (isComingMySound) {
                id = mDatabase.insert(TABLE_MY_SOUND, null, mEntity);
            }
        } catch (SQLiteException se) {
            if (Consts.IS_DEBUG)
                Log.e(TAG, Log.getStackTraceString(se));
        } catch (Exception ex) {
            if (Consts.IS_DEBUG)
                Log.e(TAG, Log.getStackTraceString(ex));
        }
        // 0 means an exception was caught and nothing was written; the error is only logged in
        // debug builds.
        return id;
    }

    public void AddedDataList() {

    }

    /**
     * This method will check whether the folder exists in the database; if so
     * the record is updated, otherwise a new entry is created
     *
     * @param mEntity
     *            The {@link ContentValues} object to insert or update
     * @param FolderName
     *            The {@link String} object which will hold the Folder name
     *            which needs to be checked into the database
     * @return id The {@link long} value returned by insert or update method
     */
    public long InsertFolderIntoDB(ContentValues mEntity, String FolderName) {
        long id = 0;
        try {

            // Folders are keyed by folder_name only, and the update rewrites every row with that
            // name.
            if (!isFolderExists(FolderName))
                id = mDatabase.insert(TABLE_SOUND_FOLDER, null, mEntity);
            else
                id = mDatabase.update(TABLE_SOUND_FOLDER, mEntity, KEY_FOLDER_NAME
                        + "= ?", new String[] { FolderName });
        } catch (SQLiteException se) {
            if (Consts.IS_DEBUG)
                Log.e(TAG, Log.getStackTraceString(se));
        } catch (Exception ex) {
            if (Consts.IS_DEBUG)
                Log.e(TAG, Log.getStackTraceString(ex));
        }
        return id;
    }

    /**
     * This method will need SoundId and a new modified column name and value
     * which will then find a particular record for which it needs to updated
     *
     * @param mSoundID
     *            The {@link String} SoundId for which record needs to update
     * @param mFeatureTag
     *            The {@link String} Feature tag for which record needs to
     *            update
     * @param values
     *            The {@link ContentValues} object containing the modified
     *            values into the database for which need to be updated
     * @return {@link long} value returned by update method
     */
    public long updateColumn(String mSoundID, String mFeatureTag, ContentValues values) {
        // Only rows matching both SoundId and feature tag are changed; the return value is the
        // count of changed rows.
        return mDatabase.update(TABLE_MY_SOUND, values, KEY_SOUND_ID
                + "= ? AND "
                + KEY_FEATURE_TAG + "= ?"
                , new String[] {mSoundID, mFeatureTag});

    }

    /**
     * Without a feature tag this updates every row with the SoundId, across all feature tags.
     */
    public long updateColumn(String mSoundID, ContentValues values) {
        return mDatabase.update(TABLE_MY_SOUND, values, KEY_SOUND_ID
                + "= ?"
                , new String[] {mSoundID});

    }

    /**
     * This method wll check the {@link String} folderName variable into the
     * database. If the record exist then it simply return true otherwise false
     *
     * @param mFolderName
     *            The {@link String} folderName which needs to be checked in the
     *            database
     * @return {@link boolean} Either true or false based upon the existence of
     *         the record exist
     */
    public boolean isFolderExists(String mFolderName) {
        boolean isFolderExists = false;
        // String.valueOf turns a null name into the text "null", so a null argument is looked up
        // as that literal rather than as SQL NULL.
        Cursor cursor = mDatabase.query(TABLE_SOUND_FOLDER, new String[] { "*" },
                KEY_FOLDER_NAME + "= ?", new String[] { String.valueOf(mFolderName) }, null, null,
                null);
        if (cursor.getCount() > 0)
            isFolderExists = true;
        if (cursor != null) {
            cursor.close();
        }
        return isFolderExists;
    }

    /**
     * This method will check the existence of record in the database based upon
     * the {@link String} soundId and folder tag parameters, if it exists then
     * it will return true else false
     *
     * @param mSoundID
     *            The {@link String} variables which needs to be checked in the
     *            database
     * @return {@link boolean} The true of false based upon the existence of the
     *         record in the database
     */
    public boolean isSoundIDExists(String mSoundID, String mfoldertag) {
        boolean isSoundIDExists = false;
        // This is the same key as the upsert in InsertIntoOfferListDB: both SoundId and Featured
        // must match. String.valueOf turns a null tag into the text "null", which never matches a
        // row whose Featured is NULL.
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND, new String[] { "*" },
                KEY_SOUND_ID + "= ? AND " + KEY_FEATURE_TAG + "= ?",
                new String[] { String.valueOf(mSoundID), String.valueOf(mfoldertag) }, null, null,
                null);
        if (cursor.getCount() > 0)
            isSoundIDExists = true;
        if (cursor != null) {
            cursor.close();
        }
        return isSoundIDExists;
    }

    /**
     * This method will search for the record into the {@link #TABLE_MY_SOUND}
     * table; if it exists then it will return the last matching record as a
     * {@link SoundModel} object else an empty object.
     *
     * @param mSoundID
     *            The {@link String} variables which needs to be checked in the
     *            database
     * @return mLocalPathModel The {@link SoundModel} instance which will be
     *         returned by this method
     */
    public SoundModel LocalPathExists(String mSoundID) {
        // An empty SoundModel, not null, comes back when no row matches. When several rows share
        // the SoundId under different tags, the last row the cursor returns wins.
        SoundModel mLocalPathModel = new SoundModel();
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND, new String[] { "*" },
                KEY_SOUND_ID + "= ?", new String[] { String.valueOf(mSoundID) }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                mLocalPathModel = cursorToSound(cursor);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mLocalPathModel;
    }

    public String isFavorite(String mSoundID) {
        // Returns "" when no row matches. Otherwise it returns the value from the last matching
        // row, which may itself be null.
        String mIsFavorite = "";
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND,
                new String[] { KEY_FAVORITE_SOUND }, KEY_SOUND_ID + "= ?",
                new String[] { String.valueOf(mSoundID) }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                mIsFavorite = cursor.getString(cursor
                        .getColumnIndex(KEY_FAVORITE_SOUND));

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return mIsFavorite;
    }

    /**
     * This method deletes the sound records with the SoundId of the passed
     * {@link SoundModel} object, together with the velfees of that sound
     * @param model
     *            The {@link SoundModel} instance which will used to find
     *            particular record and delete it
     */
    public void deleteSound(SoundModel model) {
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric SoundId,
        // before anything is deleted.
        long id = Long.parseLong(model.getSoundID());
        MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(mContext);
        // The velfees of the sound are removed before its own rows, so if deleting them throws,
        // the sound rows remain.
        List<WelneRioModel> listWelneRioModel = myWelnerioDatabase.getvelfeesOfSoundId(id);
        if (listWelneRioModel!=null && !listWelneRioModel.isEmpty()) {
            for(WelneRioModel e: listWelneRioModel) {
                myWelnerioDatabase.deleteWelneRio(e);
            }
        }
        // The id is concatenated as a parsed long, so the clause holds digits only. SoundId is a
        // TEXT column, so SQLite compares it as text: with id 42, a stored "42" matches but "042"
        // does not. Rows with that SoundId are removed under every feature tag.
        mDatabase.delete(TABLE_MY_SOUND, KEY_SOUND_ID + " = " + id, null);
    }

    /**
     * This method will fetch all records from my_sound table and returns the
     * list of type {@link SoundModel}
     *
     * @return {@link List} of type {@link SoundModel}
     */
    public ArrayList<SoundModel> getAllSounds() {
        // mAllColumns leaves out the row id column, so these models carry no local row id.
        ArrayList<SoundModel> listSounds = new ArrayList<SoundModel>();
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND, mAllColumns, null, null,
                null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SoundModel model = cursorToSound(cursor);
            listSounds.add(model);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return listSounds;
    }

    /**
     * This method returns all sounds whose is_my_sound field equals the
     * passed value
     *
     * @param mMySoundID
     * @return {@link List} of type {@link SoundModel}
     */
    public ArrayList<SoundModel> getMySounds(String mMySoundID) {

        ArrayList<SoundModel> listSounds = new ArrayList<SoundModel>();
        // The value is bound as a text argument, and is_my_sound is TEXT, so rows match only on
        // the exact stored text.
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND, new String[] { "*" },
                KEY_MY_SOUND + "= ?", new String[] { String.valueOf(mMySoundID) }, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                SoundModel model = cursorToSound(cursor);
                listSounds.add(model);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return listSounds;
    }

    /**
     * This method returns all sounds whose is_favorite_sound field equals the
     * passed value
     *
     * @param mFavoriteID
     * @return {@link List} of type {@link SoundModel}
     */
    public ArrayList<SoundModel> getFavorites(String mFavoriteID) {
        ArrayList<SoundModel> listSounds = new ArrayList<SoundModel>();
        Cursor cursor = mDatabase.query(TABLE_MY_SOUND, new String[] { "*" },
                KEY_FAVORITE_SOUND + "= ?", new String[] { String.valueOf(mFavoriteID) }, null,
                null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                SoundModel model = cursorToSound(cursor);
                listSounds.add(model);

            } while (cursor.moveToNext());

        }
        cursor.close();
        return listSounds;
    }

    /**
     * This method will extract the data of the current row of the
     * {@link Cursor} into a {@link SoundModel}.
     *
     * @param cursor
     *            The {@link Cursor} object which contains the records into the
     *            database based upon the applied query
     * @return model The {@link SoundModel} object which accesed the data from
     *         the {@link Cursor} object
     */
    private SoundModel cursorToSound(Cursor cursor) {
        // Columns are read by name, so the order of mAllColumns does not matter. Every name read
        // here must be in the projection, since getColumnIndex returns -1 otherwise; both
        // mAllColumns and "*" contain them all.
        SoundModel model = new SoundModel();
        model.setSoundID(cursor.getString(cursor.getColumnIndex(KEY_SOUND_ID)));
        model.setTags(cursor.getString(cursor.getColumnIndex(KEY_FEATURE_TAG)));
        model.setLocalPath(cursor.getString(cursor
                .getColumnIndex(KEY_LOCAL_PATH)));
        model.setLanguage(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE)));
        model.setCountry(cursor.getString(cursor.getColumnIndex(KEY_COUNTRY)));
        model.setSoundName(cursor.getString(cursor
                .getColumnIndex(KEY_SOUND_NAME)));
        model.setTimeStamp(cursor
                .getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
        model.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
        model.setSoundUrl(cursor.getString(cursor.getColumnIndex(KEY_SOUND_URL)));
        model.setAddedBy(cursor.getString(cursor.getColumnIndex(KEY_ADDED_BY)));
        model.setAddedDate(cursor
                .getString(cursor.getColumnIndex(KEY_ADDED_DATE)));
        model.setIsDeleted(cursor.getString(cursor.getColumnIndex(KEY_IS_DELETED)));
        model.setSoundLyrics(cursor.getString(cursor.getColumnIndex(KEY_LYRICS)));

        model.setSyncToServer(cursor
                .getInt(cursor.getColumnIndex(KEY_SYNC_TO_SERVER)));
        model.setSyncMySoundToServer(cursor
                .getInt(cursor.getColumnIndex(KEY_SYNC_TO_SERVER_MY_SOUND)));
        model.setSyncMyfavToServer(cursor
                .getString(cursor.getColumnIndex(KEY_SYNC_TO_SERVER_FAV_MY_SOUND)));

        return model;
    }

    /**
     * This method joins the {@link #TABLE_MY_SOUND} table with the
     * {@link #TABLE_SOUND_FOLDER} table and groups the sounds by their feature
     * tag into a list of {@link GroupFolderSoundsModel}, each holding its
     * child sounds.
     *
     * @return arrListParentFolder The {@link ArrayList} of type
     *         {@link GroupFolderSoundsModel}
     */
    public ArrayList<GroupFolderSoundsModel> getAllParentChildData() {

        ArrayList<GroupFolderSoundsModel> arrListParentFolder = new ArrayList<GroupFolderSoundsModel>();
        ArrayList<ChildFolderSoundsModel> arrListChildSound = null;
        GroupFolderSoundsModel folderModel = null;
        // The WHERE test on sf.isCategoryDeleted drops every sound whose Featured value has no
        // matching folder row. The LEFT JOIN fills those folder columns with NULL, and NULL never
        // equals '1'. GROUP BY SoundId keeps one row per SoundId, so a sound stored under two
        // feature tags appears in only one group.
        String rowQueryGetData = "SELECT ms.*, sf.*  FROM my_sound AS ms "
                + "LEFT JOIN tbl_sound_folder AS sf ON ms.Featured = sf."
                + KEY_FOLDER_NAME
                + " WHERE sf." + KEY_IS_CATEGORY_DELETE + " = '1'"
                + " GROUP BY ms."
                + KEY_SOUND_ID + " ORDER BY sf." + KEY_ORDER_RECORD + " ASC";

        // ms.* and sf.* both bring a column named "id", so the cursor holds two columns of that
        // name. Only columns with distinct names are read below.
        Cursor cursorParent = mDatabase.rawQuery(rowQueryGetData, null);
        ArrayList<String> arrListFeatureTag = new ArrayList<String>();
        Boolean isAdded = false;
        if (cursorParent != null && cursorParent.getCount() > 0) {
            cursorParent.moveToFirst();
            // Each child is appended to the group of its feature tag. Rows of several tags may
            // interleave when folders share an orderRecord value (or have none).
            do {

                // A new feature tag starts a new group
                if (!arrListFeatureTag.contains(cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_FEATURE_TAG)))) {
                    arrListFeatureTag.add(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_FEATURE_TAG)));

                    // isAdded marks that this row opened a new group, so the group is added to the
                    // result exactly once, on its first child.
                    isAdded = true;
                    folderModel = new GroupFolderSoundsModel();
                    folderModel.setIsRealGroupItem(true);
                    folderModel.setFeatured(cursorParent
                            .getString(cursorParent
                                    .getColumnIndex(KEY_FEATURE_TAG)));
                    folderModel.setUploadedby(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_ADDED_BY)));
                    folderModel.setBannerImage(cursorParent
                            .getString(cursorParent
                                    .getColumnIndex(KEY_BANNERIMG)));
                    folderModel.setBannerUrl(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_BANNERURL)));
                    folderModel.setGridImage(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_GRIDIMG)));
                    folderModel.setIconName(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_ICONNAME)));
                    folderModel.setLogoURL(cursorParent.getString(cursorParent
                            .getColumnIndex(KEY_LOGO)));
                    folderModel
                            .setIsVideoDisplay(cursorParent
                                    .getString(cursorParent
                                            .getColumnIndex(KEY_IS_VIDEO_DISPLAY)));
                    arrListChildSound = new ArrayList<ChildFolderSoundsModel>();

                } else {
                    // A tag met before goes back to its own group; arrListFeatureTag and the result
                    // share their order.
                    folderModel = arrListParentFolder.get(arrListFeatureTag.indexOf(cursorParent
                            .getString(cursorParent.getColumnIndex(KEY_FEATURE_TAG))));
                    arrListChildSound = (ArrayList<ChildFolderSoundsModel>) folderModel.getItems();
                }

                ChildFolderSoundsModel childSoundsModel = new ChildFolderSoundsModel();
                childSoundsModel.setSoundID(cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_SOUND_ID)));
                childSoundsModel.setSoundFileName(cursorParent
                        .getString(cursorParent
                                .getColumnIndex(KEY_SOUND_URL)));
                childSoundsModel.setSoundTitle(cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_SOUND_NAME)));
                childSoundsModel.setUploadedby((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_ADDED_BY))));
                childSoundsModel.setBannerImage((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_BANNERIMG))));
                childSoundsModel.setBannerUrl((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_BANNERURL))));
                childSoundsModel.setGridImage((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_GRIDIMG))));
                childSoundsModel.setIconName((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_ICONNAME))));
                childSoundsModel.setFeatured((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_FEATURE_TAG))));

                childSoundsModel.setSoundLyrics((cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_LYRICS))));

                arrListChildSound.add(childSoundsModel);
                // The same list object is set on every row, so children added later still show up
                // in the group already held in the result.
                folderModel.setItems(arrListChildSound);

                if (isAdded) {
                    arrListParentFolder.add(folderModel);
                    isAdded = false;
                } else {
                    isAdded = false;
                }

            } while (cursorParent.moveToNext());

        }
        if (cursorParent != null) {
            cursorParent.close();
        }

        return arrListParentFolder;
    }

    /**
     * This method will fetch the non-deleted records from the
     * {@link #TABLE_MY_SOUND} table with the given featured tag and will
     * return them as an array list of type {@link ChildFolderSoundsModel}.
     *
     * @param featured
     *            The {@link String} featured for which records needs to be
     *            searched
     * @return arrListChildSound The {@link ArrayList} of type
     *         {@link ChildFolderSoundsModel}
     */
    public ArrayList<ChildFolderSoundsModel> getAllParentChildDataWithFeatured(
            String featured) {
        ArrayList<ChildFolderSoundsModel> arrListChildSound = new ArrayList<ChildFolderSoundsModel>();

        // Only rows whose isDeleted holds the text '1' are returned. The feature tag is a bound
        // argument, so any text may be passed.
        String rowQueryGetData = "SELECT ms.*, sf.*  FROM my_sound AS ms "
                + "LEFT JOIN tbl_sound_folder AS sf ON ms.Featured = sf."
                + KEY_FOLDER_NAME + " WHERE ms.isDeleted = '1' " + " AND ms."
                + KEY_FEATURE_TAG + "= ?"
                + " GROUP BY ms." + KEY_SOUND_ID + " ORDER BY ms."
                + KEY_FEATURE_TAG + " COLLATE NOCASE";

        Cursor cursorParent = mDatabase.rawQuery(rowQueryGetData,
                new String[] { String.valueOf(featured) });
        if (cursorParent != null && cursorParent.getCount() > 0) {
            cursorParent.moveToFirst();
            do {

                ChildFolderSoundsModel childSoundsModel = new ChildFolderSoundsModel();
                childSoundsModel
                        .setSoundID((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_SOUND_ID))));
                childSoundsModel.setSoundFileName((cursorParent
                        .getString(cursorParent.getColumnIndex(KEY_SOUND_URL))));

                childSoundsModel
                        .setIs_favorite_sound((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_FAVORITE_SOUND))));

                childSoundsModel
                        .setSoundTitle((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_SOUND_NAME))));
                childSoundsModel
                        .setUploadedby((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_ADDED_BY))));
                childSoundsModel
                        .setBannerImage((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_BANNERIMG))));
                childSoundsModel
                        .setBannerUrl((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_BANNERURL))));
                childSoundsModel
                        .setGridImage((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_GRIDIMG))));
                childSoundsModel
                        .setIconName((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_ICONNAME))));
                childSoundsModel
                        .setLogoURL((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_LOGO))));
                childSoundsModel
                        .setFeatured((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_FEATURE_TAG))));

                // NULL lyrics become "" here, whereas getAllParentChildData passes them on as
                // null.
                if (cursorParent.getString(cursorParent
                        .getColumnIndex(KEY_LYRICS)) != null)
                    childSoundsModel
                            .setSoundLyrics((cursorParent.getString(cursorParent
                                    .getColumnIndex(KEY_LYRICS))));
                else {
                    childSoundsModel
                            .setSoundLyrics("");
                }

                childSoundsModel
                        .setIsVideoDisplay((cursorParent.getString(cursorParent
                                .getColumnIndex(KEY_IS_VIDEO_DISPLAY))));

                arrListChildSound.add(childSoundsModel);

            } while (cursorParent.moveToNext());

        }
        if (cursorParent != null) {
            cursorParent.close();
        }

        return arrListChildSound;
    }

    /**
     * This method will search for the row from table and returns
     * {@link String} value from the database of column {@link #KEY_IS_VIDEO_DISPLAY}
     *
     * @param folderName
     *            The {@link String} folderName which needs to be checked in the
     *            database
     * @return isVideoDisplay The stored value, or null if no row matches
     */
    public String getIsVideoDisplay(String folderName) {
        String isVideoDisplay = null;
        // When several folders share a name, the last matching row wins. null is returned both
        // when no row matches and when the stored value is NULL.
        Cursor cursor = mDatabase.query(TABLE_SOUND_FOLDER,
                new String[] { KEY_IS_VIDEO_DISPLAY }, KEY_FOLDER_NAME + "= ?",
                new String[] { String.valueOf(folderName) }, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {

                isVideoDisplay = cursor
                        .getString(cursor
                                .getColumnIndex(KEY_IS_VIDEO_DISPLAY));

            } while (cursor.moveToNext());
        }
        if(cursor != null) {
            cursor.close();
        }
        return isVideoDisplay;
    }

    /**
     * This method will delete the records with the given sound name
     * @param soundName
     * @return long value of the No of rows affected
     */
    public long deleteMySoundByID(String soundName) {
        // Rows are matched by sound_name, not by SoundId, and every row with that name is removed
        // under every feature tag. Returns the deleted row count.
        return mDatabase.delete(TABLE_MY_SOUND, KEY_SOUND_NAME + "= ?",
                new String[] { String.valueOf(soundName) });
    }

    /**
     * This method will return {@link SoundModel} list of the records whose
     * sync_to_server_my_sound equals the given flag, or null on error
     * @param SysncFlag
     * @return {@link ArrayList}
     */
    public ArrayList<SoundModel> getUnSyncMySoundData(int SysncFlag) {

        ArrayList<SoundModel> arrListSyncData = new ArrayList<SoundModel>();
        Cursor cursor = null;
        try {
            // The flag is an int, so concatenating it into the clause inserts digits only.
            // sync_to_server_my_sound is INTEGER, so a flag of 0 matches a stored 0 but never a
            // NULL.
            cursor = mDatabase.query(TABLE_MY_SOUND, mAllColumns,
                    KEY_SYNC_TO_SERVER_MY_SOUND + "=" + SysncFlag, null, null,
                    null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (Consts.IS_DEBUG)
                    Log.e(TAG, "Cursor Count: " + cursor.getCount());

                cursor.moveToFirst();
                do {
                    SoundModel soundModel = new SoundModel();

                    if (Consts.IS_DEBUG) {
                        Log.e(TAG,
                                "Sound ID: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_SOUND_ID)));
                        Log.e(TAG,
                                "My Sound Path Name: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_LOCAL_PATH)));
                    }
                    // Only local path, name, lyrics, language, tag, added by, added date,
                    // timestamp and is_my_sound are filled. SoundId and the favorite flag stay
                    // unset on these models.
                    soundModel.setLocalPath(cursor.getString(cursor
                            .getColumnIndex(KEY_LOCAL_PATH)));
                    soundModel.setSoundName(cursor.getString(cursor
                            .getColumnIndex(KEY_SOUND_NAME)));
                    soundModel.setSoundLyrics(cursor.getString(cursor
                            .getColumnIndex(KEY_LYRICS)));
                    soundModel.setLanguage(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE)));
                    soundModel.setTags(cursor.getString(cursor.getColumnIndex(KEY_FEATURE_TAG)));
                    soundModel.setAddedBy(cursor.getString(cursor
                            .getColumnIndex(KEY_ADDED_BY)));
                    soundModel.setAddedDate(cursor.getString(cursor
                            .getColumnIndex(KEY_ADDED_DATE)));
                    soundModel.setTimeStamp(cursor
                            .getString(cursor.getColumnIndex(KEY_TIME_STAMP)));
                    soundModel.setIsMySound(cursor.getString(cursor
                            .getColumnIndex(KEY_MY_SOUND)));

                    arrListSyncData.add(soundModel);

                } while (cursor.moveToNext());

            }
        } catch (SQLiteException e) {
            // Returns null on any exception and an empty list when nothing matches; callers must
            // handle both.
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrListSyncData;

    }

    /**
     * This method will return {@link SoundModel} list of the records whose
     * sync_to_server_fav_my_sound equals the given flag, or null on error
     * @param SysncFlag
     * @return {@link ArrayList}
     */
    public ArrayList<SoundModel> getUnSyncMyfavSound(int SysncFlag) {

        ArrayList<SoundModel> arrListSyncData = new ArrayList<SoundModel>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.query(
                    TABLE_MY_SOUND,
                    mAllColumns,
                    KEY_SYNC_TO_SERVER_FAV_MY_SOUND + "=" + SysncFlag, null,
                    null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (Consts.IS_DEBUG)
                    Log.e(TAG, "Cursor Count: " + cursor.getCount());

                cursor.moveToFirst();
                do {

                    SoundModel soundModel = new SoundModel();
                    if (Consts.IS_DEBUG) {
                        Log.e(TAG,
                                "Sound ID: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_SOUND_ID)));
                        Log.e(TAG,
                                "My Sound favourite: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_FAVORITE_SOUND)));
                        Log.e(TAG,
                                "My Sound tag: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_FEATURE_TAG)));
                        Log.e(TAG,
                                "My Sound name: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_SOUND_NAME)));
                        Log.e(TAG,
                                "My Sound favsync: "
                                        + cursor.getString(cursor
                                                .getColumnIndex(KEY_SYNC_TO_SERVER_FAV_MY_SOUND)));
                        Log.e(TAG,
                                "-------------------------------------------------");
                    }

                    // Only SoundId, tag and favorite flag are filled on these models.
                    soundModel.setSoundID(cursor.getString(cursor
                            .getColumnIndex(KEY_SOUND_ID)));
                    soundModel.setTags(cursor.getString(cursor
                            .getColumnIndex(KEY_FEATURE_TAG)));
                    soundModel.setIsFavorite(cursor.getString(cursor
                            .getColumnIndex(KEY_FAVORITE_SOUND)));

                    arrListSyncData.add(soundModel);

                } while (cursor.moveToNext());

            }
        } catch (SQLiteException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrListSyncData;

    }

}
