package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * The launcher: shows the splash ad object that the config names (s_sdk_splash_adv_key), then
 * goes on to the game activity (s_sdk_game_activity). It goes on at once when no splash ad is
 * named, when the ad is skipped, when the ad code says it may (calcCanJump(true)), or when it
 * resumes after the ad was shown.
 */
public class ULSplashActivity extends Activity {
    private static final String TAG = "ULSplashActivity";
    /** This activity while it exists, else null. */
    public static Activity splashActivity;
    private static boolean paused = false;
    private static boolean splashShown = false;
    /**
     * Guards against a second launch when skip and resume both ask to go on.
     */
    private static boolean jumped = false;

    public static boolean isPaused() {
        return paused;
    }

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    /**
     * With true, goes on to the game activity (once) and finishes the splash.
     */
    public static void calcCanJump(boolean canJump) {
        // False, already gone on, or no splash activity: does nothing.
        if (!canJump || jumped || splashActivity == null) {
            return;
        }
        // Set before starting, so a call made during startActivity cannot launch twice.
        jumped = true;
        try {
            // The game activity class comes from the merged config. A missing name fails
            // Class.forName and throws below.
            Class<?> gameClass = Class.forName(ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "s_sdk_game_activity", ""));
            splashActivity.startActivity(new Intent(splashActivity, gameClass));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no game activity", e);
        }
        // Finished after the start call, so the game activity is launched from a live activity.
        splashActivity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        splashActivity = this;
        // The statics outlive an instance in the process, so each new splash starts them over.
        paused = false;
        splashShown = false;
        jumped = false;
        final String splashAdvKey = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "s_sdk_splash_adv_key", "");
        ULAdvObjectBase splashAdv = ULAdvManager.getAdvObjectByAdvKey(splashAdvKey);
        // No key configured or no object for it: go straight on.
        if (splashAdv == null) {
            calcCanJump(true);
            return;
        }
        // The listener stays registered after this activity ends. The splashActivity check below
        // keeps an old instance's listener from acting.
        ULEventDispatcher.getInstance().addEventListener(ULAdvManager.EVENT_ADV_CALLBACK, 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Every EVENT_ADV_CALLBACK sender must send a JsonObject, or this cast throws.
                JsonObject data = (JsonObject) event.data;
                if (splashActivity == ULSplashActivity.this && "skip".equals(data.getString("call", ""))
                        && splashAdvKey.equals(data.getString("advKey", ""))) {
                    calcCanJump(true);
                }
            }
        });
        // Shown with empty show data.
        splashAdv.showAdv(new JsonObject());
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The ad code sets splashShown. Coming back from the shown ad then goes on.
        if (splashShown) {
            calcCanJump(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared only if still this, so an older instance's destroy cannot clear a newer one.
        if (splashActivity == this) {
            splashActivity = null;
        }
        super.onDestroy();
    }
}
