/*
 * Thin wrapper over one private SharedPreferences file named by prefsName, reading strings with ""
 * as the default and writing them synchronously.
 */
package com.evlato.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Preference helper
 */

public class PrefsHelper {
	/**
	 * Public and mutable; a change affects only helpers constructed afterwards.
	 */
	public static String prefsName = "mobile_data";
	private SharedPreferences prefs;

	/**
	 * With a null context, prefs stays null: getString then returns "" and putString does
	 * nothing.
	 */
	public PrefsHelper(Context context) {
		prefs = null;

		if (context != null)
			prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}


	public String getString(String key) {
		if (prefs == null)
			return "";
		return prefs.getString(key, "");
	}

	public void putString(String pKey, String pValue) {
		if (prefs == null)
			return;
		try {
			// Null or empty keys and values are ignored, so writing "" cannot clear a key.
			// commit() writes synchronously on the calling thread, and any error is swallowed.
			if (!TextUtils.isEmpty(pKey) && !TextUtils.isEmpty(pValue)) {
				prefs.edit()
						.putString(pKey, pValue)
						.commit();
			}
		} catch (Throwable e) {
		}
	}
}
