/*
 * Writes debug-level log lines only while the static isDebug flag is true; the one-argument form
 * uses a fixed tag.
 */
package cn.tellanor.client.utils;

import android.util.Log;

public class DebugLog {
	public static boolean isDebug = false;
	private static final String TAG = "tellanor";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}
}
