/*
 * Process-wide application object that stores itself in onCreate so getInstance can reach it, and
 * holds static screen metrics and flags that other code sets.
 */
package cn.tellanor.client.activities;

import android.app.Application;

public class TellanorApplication extends Application {

	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static boolean showBindWx = false;

	private static TellanorApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static TellanorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
