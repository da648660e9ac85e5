/*
 * Stores string values in a private SharedPreferences file whose name the caller chooses.
 */
package cn.tellanor.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以 SharedPreferences 保存的 JSON 缓存
 */
public class PreferenceCache {
	private SharedPreferences prefs;

	public PreferenceCache(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes to disk synchronously, so the call blocks until the value is saved.
		prefs.edit().putString(key, value).commit();
	}
}
