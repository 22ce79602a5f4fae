/*
 * Passes each tag and message straight to android.util.Log, at info, error or debug level.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * Framework log, over android.util.Log.
 */
public class ULLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
