/*
 * Fetches a list of file time stamps per language from a REST endpoint, downloads the JSON file
 * for each chosen language that needs it, and stores that file's sounds and folders in the local
 * sound database. GetDownloadSoundData does all network and database work in the background. It
 * fills three parallel lists (file name, time stamp values, language), then calls insertDataIntoDB
 * for each file and records the new time stamp only when that returns true. The first import takes
 * every chosen language, and later imports take only those whose server time stamp is newer than
 * the stored one.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadJSONActivity1 extends Activity{

	// Add Language List In Database....
	private AddLanguageDatabase addLanguageDB;

	

	// Boolean For Country Which is selected...
	private boolean isSelectCountry;
	// Set when the fetch fails, so the import is not marked done
	private boolean isDownloadFailed;

	/**
	 * Raw response of the time-stamp request.
	 */
	private String result = null;
	private String resultURL = null;

	private final String TAG = getClass().getSimpleName();
	private ArrayList<String> arrListLanguageName = new ArrayList<String>();
	/**
	 * Index i in this list and in the two time stamp lists below refers to the same file, so all
	 * three must always be appended together.
	 */
	private ArrayList<String> arrListJsonFileList = new ArrayList<String>();
	// The time stamp and language of each file in arrListJsonFileList, stored once that file is
	private ArrayList<ContentValues> arrListTimeStampList = new ArrayList<ContentValues>();
	/**
	 * Languages are lower-cased on the first import and stored as received on later imports.
	 */
	private ArrayList<String> arrListTimeStampLanguage = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog_load_welnerio);
		
		if (getIntent().getExtras() != null) {
			arrListLanguageName = getIntent().getExtras().getStringArrayList("relationID");
			if(Consts.IS_DEBUG)
				Log.e(TAG, "ArrayList Size: "+arrListLanguageName.size());
			// Bundle.getBoolean gives false when the key is absent.
			isSelectCountry =  getIntent().getExtras().getBoolean("isSelectCountry");
		}	
		
		
		GetDownloadSoundData downloadSoundData = new GetDownloadSoundData();
		downloadSoundData.execute();
	}


	long oldTimeStamp;
	
	public class GetDownloadSoundData extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				RestClient restClient = new RestClient(
						"http://api.soundapp.example/rest/json/");
				result = restClient.execute(RestClient.RequestMethod.POST);
				JSONObject mainJsonObj = new JSONObject(result);

				if (result != null ) {
					// A missing "timestamp" array throws, which ends the run and marks the
					// download as failed.
					JSONArray jsonArray = mainJsonObj.getJSONArray("timestamp");

					addLanguageDB = new AddLanguageDatabase(
							DownLoadJSONActivity1.this);
					addLanguageDB.open();

					if (jsonArray != null && jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject mainObject = jsonArray.getJSONObject(i);
							
							if(Consts.IS_DEBUG){
							Log.v(TAG, "filename: " + mainObject.getString("filename"));
							Log.v(TAG, "updated_time: "+ mainObject.getString("updated_time"));
							Log.v(TAG, "languages: "+ mainObject.getString("language"));
							}

							// The preference is false until an import finishes without an
							// exception, so this branch handles the first import.
							if (!Preferences.getPreference_boolean(DownLoadJSONActivity1.this,
									"is_insert_into_database")) {

								for (int j = 0; j < arrListLanguageName.size(); j++) {

									// Each chosen name is checked separately, so a language listed
									// twice adds its file twice.
									if (arrListLanguageName
											.get(j)
											.toLowerCase()
											.equalsIgnoreCase(
													mainObject
															.getString("language")
															.toLowerCase())) {

										arrListJsonFileList.add(mainObject.getString("filename"));
										
										
										 ContentValues mEntity = new ContentValues();
										 
										 // The server time is kept with the file and written only
										 // after that file's insert succeeds.
										 mEntity.put("timp_stamp",mainObject.getString("updated_time"));
										 arrListTimeStampList.add(mEntity);
										 arrListTimeStampLanguage.add(mainObject.getString("language").toLowerCase());
									}
								}

							} else{

								// Example: a stored stamp of 1000 and an updated_time of "1500"
								// give 1000 < 1500, so the file is fetched; equal values skip it.
								// A non-numeric updated_time throws from parseLong and ends the
								// whole run.
								oldTimeStamp = addLanguageDB.getTimeStamp(mainObject.getString("language"));

								// Only the chosen languages (their names are lower case), as in the first import
								if (arrListLanguageName.contains(mainObject.getString("language").toLowerCase())
										&& oldTimeStamp < Long.parseLong(mainObject.getString("updated_time"))) {

									arrListJsonFileList.add(mainObject.getString("filename"));
									
									

									ContentValues mEntity = new ContentValues();
									 mEntity.put("timp_stamp",mainObject.getString("updated_time"));
									 arrListTimeStampList.add(mEntity);
									 arrListTimeStampLanguage.add(mainObject.getString("language"));
								}
							}
						}
						
						 if(arrListJsonFileList != null && arrListJsonFileList.size() > 0){
							 if(Consts.IS_DEBUG)
							 	Log.e(TAG,"JsonFile List Size : " + arrListJsonFileList.size());
							
							 for(int fileCount = 0 ; fileCount  < arrListJsonFileList.size(); fileCount++ ){
								 
								 // Each file is fetched from the base path with its file name
								 // appended.
								 RestClient mClient = new RestClient("http://api.soundapp.example/rest/json/"+arrListJsonFileList.get(fileCount));
								 resultURL = mClient.execute(RestClient.RequestMethod.POST);
								 // The insert runs only for a non-null response. When the insert
								 // returns false, the stored stamp for that language is left as it
								 // was, so a later run still sees the file as newer and fetches it
								 // again.
								 if(resultURL != null && insertDataIntoDB(resultURL))
									 addLanguageDB.UpdateLanguageAndTimeStamp(arrListTimeStampList.get(fileCount), arrListTimeStampLanguage.get(fileCount));
								
							 }
						 }
					}// End of check jsonArray Length
				}// End of Check Result
			} catch (Exception e) {
				e.printStackTrace();
				// Only an exception that reaches here stops the import from being marked done.
				isDownloadFailed = true;
			} finally {
				// Closing in finally releases the language database even after a network or parse
				// failure.
				if (addLanguageDB != null)
					addLanguageDB.close();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			
			// A failed insertDataIntoDB returns false and does not set this flag, so the import is
			// still marked done.
			if (!isDownloadFailed) {
				Preferences.setPreference(DownLoadJSONActivity1.this, 
						"is_insert_into_database", true);
				
				Preferences.setPreference(DownLoadJSONActivity1.this,
						"isSignUpCompleted", true);
			}
			
			// The main screen opens whether or not the download succeeded.
			Intent intent1 = new Intent(DownLoadJSONActivity1.this, WelnerioMainActivity.class);
			startActivity(intent1);
			finish();
		}
	}
	
	
	/** 
	 * @details Insert Into MySound Table...
	 * @param result
	 * @return true once both the files and the folders are stored
	 * */
	public boolean insertDataIntoDB(String result) {
		// Starts false and becomes true once the files batch commits. An exception in the folder
		// batch sets it back to false, and any code other than "200" returns false.
		boolean isInserted = false;
		try {
			// Check Result Is Empty Or null...
			if (!result.equals("") || result.equals(null)) {
				
				if(Consts.IS_DEBUG)
				Log.e(TAG, "Result For Child: " + result);

				JSONObject mainJsonObj = new JSONObject(result);
				if (!mainJsonObj.getString("code").equalsIgnoreCase("400")) {
					if (mainJsonObj.getString("code").equalsIgnoreCase("200")) {

						String filePath = mainJsonObj.getString("file_path");
						
						MySoundDatabase mySoundDatabase = new MySoundDatabase(this);

						try {
							mySoundDatabase.mDatabase.beginTransaction();
							
							JSONObject jsonObject = mainJsonObj.getJSONObject("sound_list");
							// Get FileList Array
							JSONArray filesJsonArray = jsonObject.getJSONArray("files");
							for (int i = 0; i < filesJsonArray.length(); i++) {
								
								JSONObject filesjsonobj = filesJsonArray.getJSONObject(i);
								SoundModel soundModel = new SoundModel();
								soundModel.setSoundID(filesjsonobj.getString("SoundId"));
								soundModel.setSoundName(filesjsonobj.getString("SoundTitle"));
								soundModel.setSoundUrl(filePath
										+ File.separator
										+ filesjsonobj.getString("SoundName"));
								soundModel.setTags(filesjsonobj
										.getString("Featured"));
								soundModel.setLanguage(filesjsonobj.getString("Language"));
								soundModel.setAddedBy(filesjsonobj.getString("Name"));
								soundModel.setIsDeleted(filesjsonobj.getString("isDeleted"));

								String isFavorite = mySoundDatabase.isFavorite(soundModel.getSoundID());
								if (isFavorite.equals("1")) {
									soundModel.setIsFavorite("1");
								} else {
									soundModel.setIsFavorite("0");
								}
								mySoundDatabase.createSound(soundModel, false);
								mySoundDatabase.mDatabase.yieldIfContendedSafely();
							}// End of files Of FileList Iterator...
							
							
							mySoundDatabase.mDatabase.setTransactionSuccessful();
							// This is set only after the commit flag, so a batch that was rolled
							// back never reports success.
							isInserted = true;
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						} finally {
							mySoundDatabase.mDatabase.endTransaction();
							mySoundDatabase.closeDatabase();
						}

						// These lookups sit outside the inner try, so a missing key goes to the
						// outer catch and the method returns false.
						JSONObject soundListJsonObj = mainJsonObj.getJSONObject("sound_list");
						JSONArray foldersJsonArray = soundListJsonObj.getJSONArray("folders");
						try {

							mySoundDatabase.mDatabase.beginTransaction();
							for (int i = 0; i < foldersJsonArray.length(); i++) {

								JSONObject foldersjsonobj = foldersJsonArray
										.getJSONObject(i);
								ContentValues mFolderEntity = new ContentValues();

								mFolderEntity.put("folder_name",
										foldersjsonobj.getString("folder_name"));
								mFolderEntity.put("uploaded_by",
										foldersjsonobj.getString("Name"));
								// Position is stored as the string received, unlike the int used
								// in the bundled import.
								mFolderEntity.put("orderRecord",
										foldersjsonobj.getString("Position"));
								mFolderEntity.put("BannerImage",
										foldersjsonobj.getString("BannerImage"));
								mFolderEntity.put("BannerUrl",
										foldersjsonobj.getString("BannerUrl"));
								mFolderEntity.put("GridImage",
										foldersjsonobj.getString("GridImage"));
								mFolderEntity.put("IconName",
										foldersjsonobj.getString("IconName"));

								mFolderEntity.put("logoURL",
										foldersjsonobj.getString("LogoUrl"));
								mFolderEntity.put("isVideoDisplay",
										foldersjsonobj.getString("is_video"));
								if (foldersjsonobj.has("isTagDeleted"))
									mFolderEntity.put("isCategoryDeleted", foldersjsonobj.getString("isTagDeleted"));
								else
									mFolderEntity.put("isCategoryDeleted", "1");

								mySoundDatabase.InsertFolderIntoDB(mFolderEntity,
										foldersjsonobj.getString("folder_name"));

								// Records Entity insert records into database
								if (foldersjsonobj.has("files")) {
									JSONArray MyfilesJsonArray = foldersjsonobj
											.getJSONArray("files");
									if (Consts.IS_DEBUG)
										Log.e(TAG, "File Size : "
												+ MyfilesJsonArray.length());

									for (int ix = 0; ix < MyfilesJsonArray.length(); ix++) {
										JSONObject myfilesjsonobj = MyfilesJsonArray
												.getJSONObject(ix);
										SoundModel soundModel = new SoundModel();
										soundModel.setSoundID(myfilesjsonobj
												.getString("SoundId"));
										soundModel.setSoundName(myfilesjsonobj
												.getString("SoundTitle"));

										soundModel.setSoundUrl(filePath + File.separator
												+ myfilesjsonobj.getString("SoundName"));

										soundModel.setTags(myfilesjsonobj
												.getString("Featured"));
										soundModel.setLanguage(myfilesjsonobj
												.getString("Language"));
										soundModel.setAddedBy(myfilesjsonobj
												.getString("Name"));
										soundModel.setIsDeleted(myfilesjsonobj.getString("isDeleted"));
										soundModel.setSoundLyrics(myfilesjsonobj
												.getString("SoundLyrics"));

										String isFavorite = mySoundDatabase
												.isFavorite(soundModel.getSoundID());
										if (isFavorite.equals("1")) {
											soundModel.setIsFavorite("1");
										} else {
											soundModel.setIsFavorite("0");
										}
										mySoundDatabase
												.createSound(soundModel, false);
										mySoundDatabase.mDatabase
												.yieldIfContendedSafely();
									}
								}
							}
							mySoundDatabase.mDatabase
									.setTransactionSuccessful();
						} catch (Exception e) {
							// A folder failure cancels the success recorded for the files batch,
							// even though that batch has already committed.
							isInserted = false;
							Log.e(TAG, e.toString());
						} finally {
							mySoundDatabase.mDatabase.endTransaction();
							mySoundDatabase.closeDatabase();
						}
						
					}// End of Check 200
				}// End of Check 400 Status
			}
			
		}// End of Try
		catch (Exception e) {
			e.printStackTrace();
			isInserted = false;
		}
		// The caller uses this value to decide whether to record the language's new time stamp.
		return isInserted;
	}
	
}
