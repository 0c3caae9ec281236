/*
 * Static wrappers over Android Log: d always uses the fixed tag HZSDK, while i and e take the
 * caller's tag.
 */
package com.sytavel.hzcommon.log;

import android.util.Log;

public class HZSDKLog {
    public static final String TAG = "HZSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
