/*
 * Static helpers over one private SharedPreferences file. Every write is a synchronous commit, so
 * it has reached storage when the call returns. Each getter's default is what a missing key reads
 * as, so a stored "", false or 0 can't be told apart from no value.
 */
package com.welnerio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. A missing key reads as "", false or 0.
 */
public class Preferences {
	/**
	 * Changing this name would make all earlier settings unreadable through these helpers.
	 */
	private static final String PREF_NAME = "velfie_pref";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setPreference(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getPreference(Context context, String key) {
		// Reads string values only; a key stored as another type makes getString throw
		// ClassCastException, and the other getters behave the same way.
		return get(context).getString(key, "");
	}

	public static void setPreference(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getPreference_boolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}

	public static void setPreference_int(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static int getPreference_int(Context context, String key) {
		return get(context).getInt(key, 0);
	}

	public static void setPreference_long(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static long getPreference_long(Context context, String key) {
		return get(context).getLong(key, 0);
	}

	public static void removePreference(Context context, String key) {
		get(context).edit().remove(key).commit();
	}

	public static void removeAllPreference(Context context) {
		get(context).edit().clear().commit();
	}

	/** Clears the whole preference file of the given name. */
	public static void clearPreferenceArray(Context context, String name) {
		// Unlike removeAllPreference, this clears any preference file by name, which can be
		// velfie_pref itself.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
