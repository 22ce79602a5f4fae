package cn.norrovia.utils;

import android.content.Context;

/**
 * Reads values that the app keeps in SharedPreferences.
 */
public class ULSharedInfo {
    private static final ULSharedInfo instance = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return instance;
    }

    public boolean getBoolean(Context context, String spName, String key, boolean def) {
        // Opens the named preferences in MODE_PRIVATE and returns def when the key is absent.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getBoolean(key, def);
    }
}
