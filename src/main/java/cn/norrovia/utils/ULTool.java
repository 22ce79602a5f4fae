package cn.norrovia.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.Toast;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Small helpers over the config JSON, the screen and toasts.
 */
public class ULTool {

    /**
     * The value of key as a string (a number or boolean as its JSON text), or def when absent.
     */
    public static String GetJsonVal(JsonObject obj, String key, String def) {
        // A null object gives def.
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null || value.isNull()) {
            return def;
        }
        // A number keeps its JSON text (6 gives "6"), as does true; an empty string is returned as
        // "", not def.
        return value.isString() ? value.asString() : value.toString();
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean def) {
        JsonValue value = obj == null ? null : obj.get(key);
        // A string "true" is not a boolean, so it gives def.
        if (value == null || !value.isBoolean()) {
            return def;
        }
        return value.asBoolean();
    }

    /**
     * The loaded config. No online copy exists in this code, so the merge is the config itself.
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        return NorroViaManager.getConfig();
    }

    public static int getMergeJsonConfigInt(String key, int def) {
        JsonValue value = getMergeJsonObjectByCopAndConfig().get(key);
        if (value == null || !value.isNumber()) {
            return def;
        }
        // A number that is not an int, such as 1.5 or one beyond int range, makes asInt throw
        // instead of giving def.
        return value.asInt();
    }

    public static boolean getMergeJsonConfigBoolean(String key, boolean def) {
        return GetJsonValBoolean(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static int getScreenHeight(Activity activity) {
        // In physical pixels, for the current orientation.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isInteger(String str) {
        // An optional minus and digits only: "+5", " 5" and "" are false. There is no range check,
        // so "99999999999" is true.
        return str != null && str.matches("-?\\d+");
    }

    public static void showToast(final Activity activity, final String msg) {
        // May be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
