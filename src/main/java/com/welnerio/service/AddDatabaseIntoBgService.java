/*
 * Downloads sound catalogue updates in the background and loads them into the local sound
 * database. onHandleIntent fetches a per-country timestamp index and picks each language from the
 * intent's list whose server time is newer than the one AddLanguageDatabase holds. It downloads
 * that language's file and records the new time if insertDataIntoDB stores it. If anything in that
 * pass throws, the same steps repeat with the index file that has no country in its name.
 * onDestroy then sets the first-insert flag and broadcasts ACTION_JSON_DB for
 * ResponseJSONFileReceiver.
 */
package com.welnerio.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.WelneRioDatabaseHandler;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.receiver.ResponseJSONFileReceiver;
import com.welnerio.ui.DownloadImageAsyncTask;
import com.velfie.Consts;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class AddDatabaseIntoBgService extends IntentService  {
	/**
	 * result holds the index response and resultURL the latest language file response; each
	 * request overwrites them.
	 */
	private String result = null;
	private String resultURL  = null;
	private AddLanguageDatabase addLanguageDB;
    private final String TAG = getClass().getSimpleName();
    private ArrayList<String> arrListLanguageName = new ArrayList<String>();
	long oldTimeStamp;
	private String countryName;
	/**
	 * arrListJsonFileList, arrListTimeStampList and arrListTimeStampLanguage are parallel lists:
	 * entry n of each belongs to the same language, and the download loop relies on this when it
	 * reads all three at fileCount.
	 */
	private ArrayList<String> arrListJsonFileList = new ArrayList<String>();
	// The time stamp and language of each file in arrListJsonFileList, stored once that file is
	private ArrayList<ContentValues> arrListTimeStampList = new ArrayList<ContentValues>();
	private ArrayList<String> arrListTimeStampLanguage = new ArrayList<String>();
	/**
	 * Collects logo URLs from every folder that insertDataIntoDB handles, and hands them to
	 * DownloadImageAsyncTask after the folders are stored.
	 */
	private ArrayList<String> ImageLogoUrlList = new ArrayList<String>();
    public AddDatabaseIntoBgService()
    {
		super("AddDatabaseIntoBgService");
	}
    
	@Override 
	public void onCreate() {
		super.onCreate();
		// The language database is opened once per service instance here and closed in
		// onHandleIntent's finally block.
		addLanguageDB = new AddLanguageDatabase(AddDatabaseIntoBgService.this);
		addLanguageDB.open();
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent.getExtras() !=null)
		{
			// relationID carries the chosen language names. Without extras, countryName stays
			// null, and StringBuilder turns it into the file name "timestamp_null_v9.Json".
			arrListLanguageName = intent.getExtras().getStringArrayList("relationID");
			countryName = Preferences.getPreference(this, PrefEntity.COUNTRY_NAME);
			if(countryName.contains(" "))
			{
				// Spaces become underscores: a country "South Africa" asks for
				// "timestamp_South_Africa_v9.Json", which is lowercased to
				// "timestamp_south_africa_v9.json" before the request.
				countryName = countryName.replace(" ", "_");
			}
		}
		try
		{
			String FileName = new StringBuilder("timestamp_").append(countryName).append("_v9.Json").toString();
			 RestClient restClient = new RestClient(
					 "http://api.soundapp.example/rest/json/".concat(FileName.toLowerCase().trim()));
			     result = restClient.execute(RestClient.RequestMethod.POST);
				final JSONObject mainJsonObj = new JSONObject(result);
			
				if(result != null)
				{
					// Each entry must carry language, updated_time and filename. A missing key or
					// a non-numeric updated_time throws, which sends control to the fallback in
					// the catch block.
					final JSONArray jsonArray = mainJsonObj.getJSONArray("timestamp");
					if(jsonArray != null && jsonArray.length() > 0)
					{
						for(int i =0; i< jsonArray.length(); i++)
						{
							JSONObject mainObject =  jsonArray.getJSONObject(i);
							if(arrListLanguageName != null && arrListLanguageName.size() > 0)
							{
								for(int j = 0; j < arrListLanguageName.size(); j++)
								{
									// Languages match case-insensitively; the stored time is
									// looked up with the server's spelling of the name.
									if(arrListLanguageName.get(j).toLowerCase().equalsIgnoreCase(mainObject.getString("language").toLowerCase()))
									{
										oldTimeStamp =  addLanguageDB.getTimeStamp(mainObject.getString("language"));
										// A language is queued only when the server time is
										// strictly greater: a stored 1500 and a server 1600 queue
										// it, while equal values skip it.
										if(oldTimeStamp < Long.parseLong(mainObject.getString("updated_time")))
										{
											arrListJsonFileList.add(mainObject.getString("filename"));
											ContentValues mEntity = new ContentValues();
											mEntity.put("timp_stamp", mainObject.getString("updated_time"));
											arrListTimeStampList.add(mEntity);
											arrListTimeStampLanguage.add(mainObject.getString("language"));
										}
									}
								}
							}
						}
					}
							
							if(arrListJsonFileList != null && arrListJsonFileList.size() > 0)
							{
								for(int fileCount = 0; fileCount < arrListJsonFileList.size(); fileCount++)
								{
									RestClient mClient = new RestClient(
											 "http://api.soundapp.example/rest/json/".concat(arrListJsonFileList.get(fileCount)));
										resultURL = mClient.execute(RestClient.RequestMethod.POST);
										// The new time is written only when the file downloads and
										// insertDataIntoDB returns true, so a failed language
										// keeps its old time and is queued again on the next run.
										if(resultURL != null && insertDataIntoDB(resultURL))
										{
											addLanguageDB.UpdateLanguageAndTimeStamp(arrListTimeStampList.get(fileCount), arrListTimeStampLanguage.get(fileCount));
										}

								}
								
							}
					}
				}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure in the country pass, including a missing country index, falls back to
			// the same steps with the index file that has no country in its name; a failure there
			// is only printed.
			if(addLanguageDB != null)
			{
				addLanguageDB.close();
			}
			try
			{
				final String FileName = "timestamp"+"_v9.Json";
				 RestClient restClient = new RestClient(
						 "http://api.soundapp.example/rest/json/".concat(FileName.toLowerCase().trim()));
			     result = restClient.execute(RestClient.RequestMethod.POST);
					final JSONObject mainJsonObj = new JSONObject(result);
				
					if(result != null)
					{
						final JSONArray jsonArray = mainJsonObj.getJSONArray("timestamp");
						if(jsonArray != null && jsonArray.length() > 0)
						{
							for(int i =0; i< jsonArray.length(); i++)
							{
								JSONObject mainObject =  jsonArray.getJSONObject(i);
								if(arrListLanguageName != null && arrListLanguageName.size() > 0)
								{
									for(int j = 0; j < arrListLanguageName.size(); j++)
									{
										if(arrListLanguageName.get(j).toLowerCase().equalsIgnoreCase(mainObject.getString("language").toLowerCase()))
										{
											oldTimeStamp =  addLanguageDB.getTimeStamp(mainObject.getString("language"));
											if(oldTimeStamp < Long.parseLong(mainObject.getString("updated_time")))
											{
												arrListJsonFileList.add(mainObject.getString("filename"));
												ContentValues mEntity = new ContentValues();
												mEntity.put("timp_stamp", mainObject.getString("updated_time"));
												arrListTimeStampList.add(mEntity);
												arrListTimeStampLanguage.add(mainObject.getString("language"));
											}
										}
									}
								}
							}
						}
								
								if(arrListJsonFileList != null && arrListJsonFileList.size() > 0)
								{
									for(int fileCount = 0; fileCount < arrListJsonFileList.size(); fileCount++)
									{
										RestClient mClient = new RestClient(
												 "http://api.soundapp.example/rest/json/".concat(arrListJsonFileList.get(fileCount)));
											resultURL = mClient.execute(RestClient.RequestMethod.POST);
											if(resultURL != null && insertDataIntoDB(resultURL))
											{
												addLanguageDB.UpdateLanguageAndTimeStamp(arrListTimeStampList.get(fileCount), arrListTimeStampLanguage.get(fileCount));
											}

									}
									
								}
								
						}
			}
			catch(Exception e1)
			{
				e1.printStackTrace();
			}
		}
		finally
		{
			// Closes the language database whichever path ran.
			if(addLanguageDB != null)
			{
				addLanguageDB.close();
			}
		}
		
	}

	/** True once both the files and the folders of the result are stored. */
	public boolean insertDataIntoDB(String result)
	{
		 // Parses one language file. Top-level files go into the sound table in one transaction,
		 // then folders and their nested files go in a second. isInserted becomes true once the
		 // first transaction commits and is reset only if the second throws.
		 boolean isInserted = false;
		 try
		 {			   
		    if (!result.equals("") || result.equals(null)) 
		    {							
				final JSONObject mainJsonObj = new JSONObject(result);
				// Only a code of "200" proceeds. Any other code skips every insert and returns
				// false; a missing code key throws into the outer catch, which also returns false.
				if (!mainJsonObj.getString("code").equalsIgnoreCase("400")
						&& mainJsonObj.getString("code").equalsIgnoreCase("200")) 
				{
				  final String filePath = mainJsonObj.getString("file_path");
				  final MySoundDatabase mySoundDatabase = new MySoundDatabase(this);
						try{ 
							mySoundDatabase.mDatabase.beginTransaction();
							final JSONArray filesJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("files");
							for (int i = 0; i < filesJsonArray.length(); i++) 
							{
							JSONObject filesjsonobj = filesJsonArray.getJSONObject(i);
							SoundModel soundModel = new SoundModel();
							soundModel.setSoundID(filesjsonobj.getString("SoundId"));
							soundModel.setSoundName(filesjsonobj.getString("SoundTitle"));
							// Sound URLs join file_path and SoundName with the platform separator,
							// so ".../sounds" and "a.mp3" give ".../sounds/a.mp3".
							soundModel.setSoundUrl(filePath+File.separator+filesjsonobj.getString("SoundName"));
							soundModel.setTags(filesjsonobj.getString("Featured"));
							if(filesjsonobj.has("Language"))
							{
								soundModel.setLanguage(filesjsonobj.getString("Language"));
							}
							soundModel.setAddedBy(filesjsonobj.getString("Name"));
							soundModel.setIsDeleted(filesjsonobj.getString("isDeleted"));
							soundModel.setSoundLyrics(filesjsonobj.getString("SoundLyrics"));
							// The favourite flag is read before createSound writes the row, so the
							// new row carries the flag already stored for that SoundId; any value
							// other than "1" counts as not favourite.
							String isFavorite = mySoundDatabase.isFavorite(soundModel.getSoundID());
							if(isFavorite.equals("1"))
							{
								soundModel.setIsFavorite("1");
							}else
							{
								soundModel.setIsFavorite("0");					
							}
							mySoundDatabase.createSound(soundModel, false);
							// yieldIfContendedSafely lets other database users in between rows of
							// this long transaction without losing the rows written so far.
							mySoundDatabase.mDatabase.yieldIfContendedSafely();	
							
							}
							// Only setTransactionSuccessful before endTransaction commits. An
							// exception on any row skips it, so endTransaction in finally rolls
							// back every file of this language.
							mySoundDatabase.mDatabase.setTransactionSuccessful();
							isInserted = true;
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						} finally {
							mySoundDatabase.mDatabase.endTransaction();
							mySoundDatabase.closeDatabase();
							// Runs after each transaction, whether it committed or rolled back.
							WelneRioDatabaseHandler.copyDatabaseToSdCard();
						}
						
										  
				   // folder
					try{ 
						mySoundDatabase.mDatabase.beginTransaction();
						final JSONArray foldersJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("folders");
						for (int i = 0; i < foldersJsonArray.length(); i++) 
						{
							SoundModel soundModel = new SoundModel();
							JSONObject foldersjsonobj = foldersJsonArray.getJSONObject(i);	
							ContentValues mFolderEntity = new ContentValues();
							mFolderEntity.put("folder_name", foldersjsonobj.getString("folder_name"));
							mFolderEntity.put("uploaded_by", foldersjsonobj.getString("Name"));
							// Position must parse as an integer; a non-numeric value throws and
							// rolls back all folders.
							mFolderEntity.put("orderRecord", Integer.parseInt(foldersjsonobj.getString("Position")));
							mFolderEntity.put("BannerImage", foldersjsonobj.getString("BannerImage"));
							mFolderEntity.put("BannerUrl", foldersjsonobj.getString("BannerUrl"));
                            mFolderEntity.put("GridImage", foldersjsonobj.getString("GridImage"));
                            mFolderEntity.put("IconName", foldersjsonobj.getString("IconName"));
                            mFolderEntity.put("logoURL", foldersjsonobj.getString("LogoUrl"));
                            mFolderEntity.put("isVideoDisplay", foldersjsonobj.getString("is_video"));
                            // A folder without isTagDeleted is stored with isCategoryDeleted set
                            // to "1".
                            if(foldersjsonobj.has("isTagDeleted"))
                            {
                            	mFolderEntity.put("isCategoryDeleted", foldersjsonobj.getString("isTagDeleted"));
                            }else
                            {
                            	mFolderEntity.put("isCategoryDeleted", "1");
                            }
                            
                            // Only non-empty LogoUrl values are queued, and they are joined to
                            // file_path with no separator, unlike sound URLs.
                            if(foldersjsonobj.getString("LogoUrl") != null && !foldersjsonobj.getString("LogoUrl").equals(""))
                            {	
                            	ImageLogoUrlList.add(filePath + foldersjsonobj.getString("LogoUrl"));
                            }
							
							mySoundDatabase.InsertFolderIntoDB(mFolderEntity, foldersjsonobj.getString("folder_name"));
				    		if(foldersjsonobj.has("files"))
				    		{
									final JSONArray MyfilesJsonArray = foldersjsonobj.getJSONArray("files");
									for (int k = 0; k < MyfilesJsonArray.length(); k++)
									{
										JSONObject myfilesjsonobj =	MyfilesJsonArray.getJSONObject(k);
										soundModel.setSoundID(myfilesjsonobj.getString("SoundId"));
										soundModel.setSoundName(myfilesjsonobj.getString("SoundTitle"));
										soundModel.setSoundUrl(filePath+File.separator+ myfilesjsonobj.getString("SoundName"));
										soundModel.setTags(myfilesjsonobj.getString("Featured"));
										if(myfilesjsonobj.has("Language"))
										{
											soundModel.setLanguage(myfilesjsonobj.getString("Language"));
										}
										soundModel.setAddedBy(myfilesjsonobj.getString("Name"));
										soundModel.setIsDeleted(myfilesjsonobj.getString("isDeleted"));
										soundModel.setSoundLyrics(myfilesjsonobj.getString("SoundLyrics"));
										String isFavorite = mySoundDatabase.isFavorite(soundModel.getSoundID());
										if(isFavorite.equals("1"))
										{
											soundModel.setIsFavorite("1");
										}else
										{
											soundModel.setIsFavorite("0");					
										}
										mySoundDatabase.createSound(soundModel, false);
										mySoundDatabase.mDatabase.yieldIfContendedSafely();
										
									 }

				    		}
				    	 } 
					  mySoundDatabase.mDatabase.setTransactionSuccessful();

					}catch (Exception e) {
						isInserted = false;
						Log.e(TAG, e.toString());
					} finally {
						mySoundDatabase.mDatabase.endTransaction();
						mySoundDatabase.closeDatabase();
						WelneRioDatabaseHandler.copyDatabaseToSdCard() ;
					}
							
					
					// Logo downloads start after the folder transaction ends, whether it committed
					// or not, but only when the code check passed.
					DownloadImageAsyncTask mDownloadImageAsyncTask = new DownloadImageAsyncTask(ImageLogoUrlList);
					mDownloadImageAsyncTask.execute("");
				}
		    }
		  }catch (Exception e) {
			e.printStackTrace();	  
	      }
		 return isInserted;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(Consts.IS_DEBUG){
			Log.e(TAG, "OnDestroy Calling");
		}
		Preferences.setPreference(this, PrefEntity.IS_INSERT_DATABASE_FIRST_TIME , true);
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ResponseJSONFileReceiver.ACTION_JSON_DB);
		sendBroadcast(broadcastIntent);
		}
	
}
