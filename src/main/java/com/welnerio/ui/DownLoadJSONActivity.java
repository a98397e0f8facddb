/*
 * Imports the sound catalogue bundled as JSON assets into the local sound database while a
 * progress layout is shown, then starts a background service and the main screen. onCreate reads
 * the chosen languages from the intent and starts GetDownloadSoundData, whose background step
 * calls parseJsonFiles, which reads one asset into a string and hands it to insertDataIntoDB. The
 * field count picks the asset and is shared by both passes: insertDataIntoDB's finally block
 * raises it from 0 to 1 and calls parseJsonFiles again, so two assets are read in turn before
 * onPostExecute runs.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.WelneRioDatabaseHandler;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.velfie.Consts;
import com.velfie.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadJSONActivity extends Activity{


	/** Note: Parse the bundled JSON asset files and insert them into the MySound database tables...*/
	
	private final String TAG  = getClass().getSimpleName();
	/**
	 * Languages chosen earlier, taken from the "relationID" extra; it stays empty when the intent
	 * has no extras, and it is passed on unchanged to the background service.
	 */
	private ArrayList<String> arrListLanguageName = new ArrayList<String>();
	/**
	 * Asset selector: 0 reads the English file and 1 reads the Hindi file. It reaches 1 after the
	 * first pass and never changes after that.
	 */
	int count = 0;
	/**
	 * Folder logo URLs collected over every folder. The list is never cleared, so the image task
	 * started by the second pass also gets the URLs from the first pass.
	 */
	private ArrayList<String> ImageLogoUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog_load_welnerio);
		
		if (getIntent().getExtras() != null) {
			arrListLanguageName = getIntent().getExtras().getStringArrayList("relationID");
			if(Consts.IS_DEBUG)
				Log.e(TAG, "ArrayList Size: "+arrListLanguageName.size());
				
		}	
		
		GetDownloadSoundData downloadSoundData = new GetDownloadSoundData();
		// Parsing and database writes run off the main thread, while the progress layout stays on
		// screen.
		downloadSoundData.execute();
	}

	
	long oldTimeStamp;
	
	public class GetDownloadSoundData extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			
			parseJsonFiles();
					
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// These flags are set after both passes whatever happened, because the parse methods
			// catch their own exceptions.
			Preferences.setPreference(DownLoadJSONActivity.this, 
					"is_insert_into_database", true);
			
			Preferences.setPreference(DownLoadJSONActivity.this,
					"isSignUpCompleted", true);
			
			Intent intent_service = new Intent(DownLoadJSONActivity.this, AddDatabaseIntoBgService.class);
			intent_service.putExtra("relationID", arrListLanguageName);
			// The service gets the same language list that this activity received.
			startService(intent_service);
			
			Intent intent1 = new Intent(DownLoadJSONActivity.this, WelnerioMainActivity.class);
			startActivity(intent1);
			// Finishing takes this screen off the back stack, so pressing Back from the main
			// screen does not run the import again.
			finish();
		}
	}


	public void parseJsonFiles() {

		StringBuilder builder = new StringBuilder();

		try {
	        AssetManager assManager = getApplicationContext().getAssets();
	        InputStream is = null ;
	        
	        try{
        	// Any count other than 0 or 1 opens no asset, and is stays null.
        	if(count == 0){
 	         is = assManager.open("json/English_v5.json");
        	}else if(count == 1)
        		is = assManager.open("json/Hindi_v5.json");
	        	
	         }catch (IOException e) {
				e.printStackTrace();
			}
	         
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        String line = null;
	        // readLine drops the line breaks. JSON allows no raw newlines inside strings, so the
	        // joined text still parses.
	        while ((line = reader.readLine()) != null) {
	            builder.append(line);
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		// This is called even when reading failed, with whatever text was collected, which may be
		// empty.
		insertDataIntoDB(builder.toString());
	}
	
	
	public void insertDataIntoDB(String result) {
		try {
			// Check Result Is Empty Or null...
			if (!result.equals("") || result.equals(null)) {

				JSONObject mainJsonObj = new JSONObject(result);
				// Only code "200" leads to database work. With "400" or any other code nothing is
				// stored, but the image task still starts.
				if (!mainJsonObj.getString("code").equalsIgnoreCase("400")) {
					if (mainJsonObj.getString("code").equalsIgnoreCase("200")) {

						String filePath = mainJsonObj.getString("file_path");
						
						MySoundDatabase mySoundDatabase = new MySoundDatabase(this);

						try {
							mySoundDatabase.mDatabase.beginTransaction();
							
							// First transaction: the top-level "files" entries of sound_list.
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

								// Carries the existing favourite flag into the new row, so a
								// re-import keeps favourites. "1" stays "1" and any other value
								// becomes "0".
								String isFavorite = mySoundDatabase.isFavorite(soundModel.getSoundID());
								if (isFavorite.equals("1")) {
									soundModel.setIsFavorite("1");
								} else {
									soundModel.setIsFavorite("0");
								}
								mySoundDatabase.createSound(soundModel, false);
								// Lets other threads use the database during a long batch without
								// losing the transaction.
								mySoundDatabase.mDatabase.yieldIfContendedSafely();
							}// End of files Of FileList Iterator...
							
							
							// This is reached only when every row went through. Any exception
							// skips it, and endTransaction then rolls back the whole batch.
							mySoundDatabase.mDatabase.setTransactionSuccessful();
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						} finally {
							mySoundDatabase.mDatabase.endTransaction();
							mySoundDatabase.closeDatabase();
							// The database is copied after each batch, whether or not the batch
							// committed.
							WelneRioDatabaseHandler.copyDatabaseToSdCard();
						}

						try {
							// Second transaction: folders and the files nested in each folder.
							mySoundDatabase.mDatabase.beginTransaction();
							
							JSONObject folderJsonObj = mainJsonObj.getJSONObject("sound_list");
							// Get Folder Array
							JSONArray foldersJsonArray = folderJsonObj.getJSONArray("folders");	
							for(int i = 0 ; i < foldersJsonArray.length(); i++) {

								JSONObject foldersjsonobj = foldersJsonArray.getJSONObject(i);
								ContentValues mFolderEntity = new ContentValues();

								mFolderEntity.put("folder_name",foldersjsonobj.getString("folder_name"));
								mFolderEntity.put("uploaded_by",foldersjsonobj.getString("Name"));
								// Position is stored as an int. A value that is not a number
								// throws and rolls back the whole folder batch.
								mFolderEntity.put("orderRecord",Integer.parseInt(foldersjsonobj.getString("Position")));
								mFolderEntity.put("BannerImage",foldersjsonobj.getString("BannerImage"));
								mFolderEntity.put("BannerUrl",foldersjsonobj.getString("BannerUrl"));
								mFolderEntity.put("GridImage",foldersjsonobj.getString("GridImage"));
								mFolderEntity.put("IconName",foldersjsonobj.getString("IconName"));
								mFolderEntity.put("logoURL",foldersjsonobj.getString("LogoUrl"));
								mFolderEntity.put("isVideoDisplay",foldersjsonobj.getString("is_video"));
								// When isTagDeleted is missing, the folder is stored with
								// isCategoryDeleted "1".
								if (foldersjsonobj.has("isTagDeleted"))
									mFolderEntity.put("isCategoryDeleted", foldersjsonobj.getString("isTagDeleted"));
								else
									mFolderEntity.put("isCategoryDeleted", "1");
								
								if(foldersjsonobj.getString("LogoUrl") != null && !foldersjsonobj.getString("LogoUrl").equals("")){
									// The logo path is joined straight onto filePath, without
									// File.separator, unlike the sound URLs.
									ImageLogoUrlList.add(filePath+foldersjsonobj.getString("LogoUrl"));
								}
								
								// Insert Values Into Folders DB...
								mySoundDatabase.InsertFolderIntoDB(mFolderEntity, foldersjsonobj.getString("folder_name"));

								// Records Entity insert records into database
								if (foldersjsonobj.has("files")) {
									// Get Files Array
									JSONArray MyfilesJsonArray = foldersjsonobj.getJSONArray("files");

									for (int j = 0; j < MyfilesJsonArray.length(); j++) {
										JSONObject myfilesjsonobj = MyfilesJsonArray.getJSONObject(j);
										SoundModel soundModel = new SoundModel();
										soundModel.setSoundID(myfilesjsonobj.getString("SoundId"));
										soundModel.setSoundName(myfilesjsonobj.getString("SoundTitle"));
										soundModel.setSoundUrl(filePath + File.separator + myfilesjsonobj.getString("SoundName"));
										soundModel.setTags(myfilesjsonobj.getString("Featured"));
										soundModel.setLanguage(myfilesjsonobj.getString("Language"));
										soundModel.setAddedBy(myfilesjsonobj.getString("Name"));
										soundModel.setIsDeleted(myfilesjsonobj.getString("isDeleted"));
										soundModel.setSoundLyrics(myfilesjsonobj.getString("SoundLyrics"));

										String isFavorite = mySoundDatabase.isFavorite(soundModel.getSoundID());
										if (isFavorite.equals("1")) {
											soundModel.setIsFavorite("1");
										} else {
											soundModel.setIsFavorite("0");
										}
										mySoundDatabase.createSound(soundModel, false);
										mySoundDatabase.mDatabase.yieldIfContendedSafely();
									}
								}
							}// End of Folder Json Array Iterator...
							
							mySoundDatabase.mDatabase.setTransactionSuccessful();
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						} finally {
							mySoundDatabase.mDatabase.endTransaction();
							mySoundDatabase.closeDatabase();
							WelneRioDatabaseHandler.copyDatabaseToSdCard();
						}
						
					}// End of Check 200
				}// End of Check 400 Status
				// The task gets the shared list, so it sees every logo collected so far.
				DownloadImageAsyncTask mDownloadImageAsyncTask =new DownloadImageAsyncTask(ImageLogoUrlList);
				mDownloadImageAsyncTask.execute("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// After the first (English) file, parse the second (Hindi) file once
			if(count == 0){
			count++;
			parseJsonFiles();
			}
		}
	}
	

}
