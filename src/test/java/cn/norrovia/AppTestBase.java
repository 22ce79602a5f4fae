/*
 * Base for the Robolectric app tests. Before each test, listeners at priority 100 record the ad
 * JsonObjects sent to the game and the strings sent to the check channel. The helpers start the
 * game or a splash and drive the paused main looper: idle runs pending ad answers, idleFor moves
 * the clock, and waitFor polls in real time. Others dispatch show events, find ad objects and
 * views, read back the recorded calls, and reach private fields.
 */
package cn.norrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.stubs.GameActivity;
import cn.norrovia.utils.CPResourceUtil;

import com.eclipsesource.json.JsonObject;
import com.huawei.openalliance.ad.inter.HiAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app as Robolectric starts it from its manifest, with what reaches the game recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** What ULAdvManager told the game. */
    protected final List<JsonObject> events = new ArrayList<>();
    /** What the ad objects sent to the check channel. */
    protected final List<String> checkMessages = new ArrayList<>();

    @Before
    public void recordWhatTheGameHears() {
        // JUnit creates a new test instance for each test, so these lists start empty each time.
        ULEventDispatcher.getInstance().addEventListener(ULAdvManager.EVENT_ADV_CALLBACK, 100, e -> events.add((JsonObject) e.data));
        ULEventDispatcher.getInstance().addEventListener("eventShowHuaweiAdvCallBack", 100, e -> checkMessages.add((String) e.data));
    }

    protected static GameActivity startGame() {
        // setup takes the activity through create, start and resume; idle then runs the ad answers
        // its loads started.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    protected static ActivityController<ULSplashActivity> startSplash(boolean agreedPrivacy) {
        // The host app writes the privacy consent.
        RuntimeEnvironment.getApplication().getSharedPreferences("ul_privacy_policy_sp", 0).edit()
                .putBoolean("isAgreePrivacyPolicy", agreedPrivacy).commit();
        // setup only takes the splash to resumed; whatever it posts is left for the test to run.
        return Robolectric.buildActivity(ULSplashActivity.class).setup();
    }

    /** Runs the main looper until no ad stand-in's answer is pending (later timers stay). */
    protected static void idle() {
        long next;
        do {
            // Each pass moves the clock by one answer delay and runs what falls due.
            idleFor(HiAd.ANSWER_DELAY_MS);
            next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        } while (next > 0 && next <= SystemClock.uptimeMillis() + HiAd.ANSWER_DELAY_MS);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (background timers run in real time). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        // Runs the looper, checks the condition, and sleeps 20 ms of real time between tries, for
        // up to 8 s.
        for (idle(); !condition.getAsBoolean(); idle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void show(String type, JsonObject showData) {
        // Example: type "Inter" dispatches "eventShowHuaweiInterAdv".
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowHuawei" + type + "Adv", showData);
    }

    protected static JsonObject request(String param) {
        // Carries only the param, unlike the check panel, which also sets isModuleCheck.
        return new JsonObject().add("param", param);
    }

    protected static ULAdvObjectBase adv(String advKey) {
        return ULAdvManager.getAdvObjectByAdvKey(advKey);
    }

    /** The calls the game heard for advKey, in order. */
    protected List<String> callsOf(String advKey) {
        List<String> calls = new ArrayList<>();
        for (JsonObject event : events) {
            // Events without an advKey or call read them as the default and so never match a real
            // key.
            if (advKey.equals(event.getString("advKey", ""))) {
                calls.add(event.getString("call", ""));
            }
        }
        return calls;
    }

    protected JsonObject lastEvent(String call) {
        // Searches from the newest event and returns null when no event has that call.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (call.equals(events.get(i).getString("call", ""))) {
                return events.get(i);
            }
        }
        return null;
    }

    protected static String text(Activity activity, String idName) {
        // The id must name a TextView on the activity; anything else fails here.
        return ((TextView) activity.findViewById(CPResourceUtil.getId(activity, idName))).getText().toString();
    }

    /** The last view of that class on the activity's screen. */
    protected static <T extends View> T lastView(View root, Class<T> viewClass) {
        T found = viewClass.isInstance(root) ? viewClass.cast(root) : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T child = lastView(((ViewGroup) root).getChildAt(i), viewClass);
                // A later match replaces an earlier one, so the last matching view in depth-first
                // order wins, and the root counts only when no descendant matches.
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** A private field of first-commit code that no accessor shows. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // A Class owner means a static field, read with a null receiver. The search walks up the
        // superclasses and rethrows NoSuchFieldException once it reaches the top.
        for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
