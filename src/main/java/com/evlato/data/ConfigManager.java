/*
 * Settings access over a PrefsHelper. Both getter/setter pairs read and write the same
 * preferences, so a value put with putStringPref is returned by getCachedString, and the reverse
 * also holds.
 */
package com.evlato.data;

import android.content.Context;

/**
 * The library's settings, kept in PrefsHelper's "mobile_data" preferences.
 */
public class ConfigManager {
	/** The share code imported last. */
	public static final String lastCodeDsjKey = "lastCodeDsjKey";
	/** The share code whose import popup was shown last. */
	public static final String lastShoeHistoryKey = "lastShoeHistoryKey";

	private final PrefsHelper prefs;

	private ConfigManager(Context context) {
		prefs = new PrefsHelper(context);
	}

	/**
	 * Every call builds a fresh instance and PrefsHelper; nothing is cached here, so all shared
	 * state lives in the preferences.
	 */
	public static ConfigManager init(Context context) {
		return new ConfigManager(context);
	}

	public String getPrefString(String key) {
		return prefs.getString(key);
	}

	public void putStringPref(String key, String value) {
		prefs.putString(key, value);
	}

	public String getCachedString(String key) {
		return prefs.getString(key);
	}

	public void putCachedString(String key, String value) {
		prefs.putString(key, value);
	}
}
