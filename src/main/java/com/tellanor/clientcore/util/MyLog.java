/*
 * Gate for Android logging: every message goes out under one fixed tag, and it is dropped until
 * setEnable(true) has been called.
 */
package com.tellanor.clientcore.util;

import android.util.Log;

public class MyLog {
    private static final String TAG = "clientcore";
    /**
     * Starts false, so i, w and e write nothing until a caller turns logging on; one static flag
     * applies to the whole process.
     */
    private static boolean _Enable = false;

    public static void setEnable(boolean enable) {
        _Enable = enable;
    }

    public static void i(String msg) {
        if (_Enable) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (_Enable) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (_Enable) {
            Log.e(TAG, msg);
        }
    }
}
