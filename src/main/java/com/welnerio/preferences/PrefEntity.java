/*
 * Names the keys that the receivers and services pass to Preferences to save and read settings, so
 * the code that writes a setting and the code that reads it use one key. Only the string value
 * goes into each call, so a constant's name and its stored key may differ, and two constants with
 * equal values would share one entry.
 */
package com.welnerio.preferences;

public class PrefEntity {
	/* Preference Constants */
	public static String GCM_TOKEN= "gcm_toket";
	public static final String YOUTUBE_VIDEO_ID="youtube_video_id";
	public static final String USER_NAME= "user_name";
	public static final String USER_MOBILE="user_mobile";
	public static final String ALERT_IMAGE_DISPLAY="alertImageDisplay";
	public static final String USER_ID= "user_id";
	/**
	 * Set to true in AddDatabaseIntoBgService.onDestroy, whether or not the download and insert
	 * succeeded.
	 */
	public static final String IS_INSERT_DATABASE_FIRST_TIME = "is_insert_into_database";
	public static final String IS_NEW_DATA_UPDATED="is_new_data_downloaded";
	public static final String IS_TABLE_EXIST="is_table_exist";
	public static final String USER_PASSWORD = "password";
	public static final String USER_EMAIL="user_email";
	public static final String COUNT="0";
	public static final String OLD_TIME="Old_time";
	public static final String CURRENT_TIME="current_time";
	public static final String PLACE_TRACKING_SERVICE="place_tracking_service";
	public static final String CURRENT_LATITUTE="current_latitude";
	public static final String CURRENT_LONGITUDE="current_longitude";
	/**
	 * MyAppInstallBroadCast writes false here right after it stores the referrer under
	 * REFERER_KEY.
	 */
	public static final String IS_FIRST_TIME_REFEER="is_first_time_reffer";
	public static final String IS_UPDATE_PKG_ON_SERVER="is_pkg_update_server";
	public static final String REFERRER_URL ="velfie_refer_url";
	public static final String BANNER_URL = "banner_url";
	public static final String REFERER_KEY="welnerio_referer_key";
	public static final String BANNER_IMAGE_URL="banner_image";
	public static final String IS_FIRST_TIME_PROMO_YOUTUBE_VIDEO = "isFirstTimePromoYoutubeVideo";
	public static final String IS_LOGIN="is_login";
	public static final String SHARE_SOUND="share_sound";
	public static final String SHARE_SOUND_LIMIT="share_sound_limit";
	public static final String TOTAL_SOUND_COUNTER="total_sound_limit";
	public static final String MOBILE_VERIFICATION_STATUS="mobile_verification_status";
	/**
	 * SimpleSmsReceiver compares this value, trimmed, with the code read from an incoming SMS; an
	 * empty value makes it skip the comparison.
	 */
	public static final String RANDOM_NUMBER="random_number";
	/**
	 * Set to "1" after an SMS code matches; NetworkChangeReceiver starts SaveMobileNumberService
	 * only when it reads "1" here, ignoring case.
	 */
	public static final String MOBILE_NUM_VARIFIED="mobile_num_verified";
	public static final String  SMS_VARIFICATION_CODE="sms_verification_code";
	public static final String IS_FIRST_TIME_SEND_CONTACT="isFirstTimeSendContact";
	public static final String IS_SIGN_UP_COMPELETED="isSignUpCompleted";
	public static final String INVITE_URI="invite_uri";
	public static final String INVITE_MESSAGE="invite_message";
	public static final String IS_FIRST_RATE_VIDEO_QUALITY="is_first_rate_video_quality";
	public static final String VELFIE_VEDIO_QUALITY="video_quality_high";
	public static final String COUNTRY_NAME = "countryName";
}
