package cn.norrovia.base;

import android.app.Activity;
import android.content.Context;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Starts the SDK from its config (assets/ul_sdk_config.json): creates the ad objects and modules
 * it lists, and follows the game activity's life.
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    public static final String CONFIG_FILE = "ul_sdk_config.json";
    /**
     * Replaced by each start; empty until then, so getConfig before start finds no keys.
     */
    private static JsonObject config = new JsonObject();
    /**
     * Ad objects first, then modules, in config order. Init and dispose both follow this order.
     */
    private static final ArrayList<ULModuleBase> modules = new ArrayList<>();
    private static Activity gameActivity;

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static JsonObject getConfig() {
        return config;
    }

    /**
     * Loads the config, creates every ad object it lists and then every module, and calls each
     * onInitModule, ad objects first, so that a module's init state finds its ad objects.
     */
    public static void start(Context context) {
        // One start a process; a new application (as under a test host) starts from empty
        // registries.
        modules.clear();
        gameActivity = null;
        ULAdvManager.clear();
        // Listeners from an earlier start are dropped here, outside the dispatcher's lock.
        ULEventDispatcher.getInstance().eventsMap.clear();
        config = loadConfig(context);
        // The config must hold an "a_sdk_adv_objects" array. If it is missing, get returns null
        // and start throws.
        for (JsonValue advObject : config.get("a_sdk_adv_objects").asArray()) {
            JsonObject item = advObject.asObject();
            // A missing "class" gives an empty name, so create throws. "param" is never null here,
            // so the (String) constructor is always used. A class that is not an ad object fails
            // the cast.
            ULAdvObjectBase adv = (ULAdvObjectBase) create(item.getString("class", ""), item.getString("param", ""));
            ULAdvManager.addAdvObject(adv);
            modules.add(adv);
        }
        for (JsonValue module : config.get("a_sdk_modules").asArray()) {
            // Modules are named by class only and are made with their no-argument constructor.
            modules.add(create(module.asString(), null));
        }
        // Loops over a copy, so a change to modules during an init call cannot break the loop.
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.onInitModule();
        }
        ULLog.i(TAG, "started " + modules.size() + " modules and ad objects");
    }

    public static void onGameActivityCreate(Activity activity) {
        gameActivity = activity;
        ULAdvManager.onMainActivityCreate();
        // Module check stays off unless the merged config sets the flag to true.
        if (ULTool.getMergeJsonConfigBoolean("b_sdk_module_check_open", false)) {
            // With the check open, "a_sdk_module_checks" must be an array.
            MCULManager.openModuleCheck(activity, config.get("a_sdk_module_checks").asArray());
        }
    }

    public static void onGameActivityDestroy() {
        MCULManager.removeModuleCheck();
        // Every module stays in the list after dispose; only the next start clears it.
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
        gameActivity = null;
    }

    private static JsonObject loadConfig(Context context) {
        // Read as UTF-8. The reader is closed even when parsing fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            return Json.parse(reader).asObject();
        } catch (IOException e) {
            // A missing or unreadable file stops start. A JSON parse error is not caught here and
            // leaves as the library threw it.
            throw new IllegalStateException("no config " + CONFIG_FILE, e);
        }
    }

    private static ULModuleBase create(String className, String param) {
        try {
            Class<?> cls = Class.forName(className);
            // A null param uses the public no-argument constructor. Any other param needs a public
            // (String) constructor.
            return (ULModuleBase) (param == null ? cls.newInstance() : cls.getConstructor(String.class).newInstance(param));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
