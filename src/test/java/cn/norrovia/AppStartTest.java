/*
 * Robolectric tests of app start-up, built on AppTestBase's recorded events. They check that the
 * application brings up the Huawei ad objects and the pay module, and that starting the game loads
 * its ads. They also cover each splash path: consent with a show then a dismissal, no consent, a
 * failed load, a native splash closed by its skip button, and a native splash that gets no answer
 * in time. Every splash path must end with GameActivity started, the splash finishing and
 * ULSplashActivity.splashActivity cleared once it is destroyed.
 */
package cn.norrovia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.modulecheck.MCULManager;
import cn.norrovia.module.sdk.ULHuaweiSdk;
import cn.norrovia.stubs.GameActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.huawei.openalliance.ad.inter.HiAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class AppStartTest extends AppTestBase {
    /**
     * Ad keys are the ad class's simple name, an underscore and the param.
     */
    private static final String SPLASH = "ULAdvHuaweiSplash_splash01";
    private static final String NATIVE_SPLASH = "ULAdvHuaweiNativeSplash_nativesplash01";

    @Test
    public void startBringsUpTheConfiguredModulesAndTheGameLoadsItsAds() throws Exception {
        // Robolectric starts the application class named in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ULApplication);
        List<ULAdvObjectBase> advList = ULAdvManager.mainName_2_advObjectList.get("ULAdvHuawei");
        // All eight objects registered under ULAdvHuawei must be initialised; initState has no
        // accessor, so it is read by reflection.
        assertEquals(8, advList.size());
        for (ULAdvObjectBase advObject : advList) {
            assertTrue(advObject.getAdvKey(), (Boolean) field(advObject, "initState"));
        }
        assertNotNull(ULHuaweiSdk.getInstance());
        // Checked before startGame, so the later change to 1 can only come from starting the game.
        assertEquals(0, adv("ULAdvHuaweiInter_inter01").getPreLoadState());

        GameActivity game = startGame();
        assertSame(game, NorroViaManager.getGameActivity());
        // Starting the game must register it both with NorroViaManager and as the check panels'
        // activity.
        assertSame(game, MCULManager.sActivity);
        for (String key : asList("ULAdvHuaweiBanner_banner01", "ULAdvHuaweiInter_inter01", "ULAdvHuaweiVideo_video01")) {
            assertEquals(key, 1, adv(key).getPreLoadState());
        }
    }

    /**
     * The end that every splash path shares.
     */
    private static void assertWentOnToTheGame(ActivityController<ULSplashActivity> splash) {
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // Destroying the splash must clear the static reference to it.
        splash.destroy();
        assertNull(ULSplashActivity.splashActivity);
    }

    @Test
    public void splashWithConsentShowsAndGoesOnWhenDismissed() {
        ActivityController<ULSplashActivity> splash = startSplash(true);
        // idle runs the ad's answer but not later timers, so the show is recorded and no activity
        // has started yet.
        idle();
        assertEquals(asList("show"), callsOf(SPLASH));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        // One second of looper time lets the dismissal fire, which records close and moves on to
        // the game.
        idleFor(1000);
        assertEquals(asList("show", "close"), callsOf(SPLASH));
        assertWentOnToTheGame(splash);
    }

    @Test
    public void splashWithoutConsentIsSkippedAndTheAppGoesOn() {
        ActivityController<ULSplashActivity> splash = startSplash(false);
        // Without consent the skip happens during setup, so no looper run is needed.
        assertEquals(asList("skip"), callsOf(SPLASH));
        assertWentOnToTheGame(splash);
    }

    @Test
    public void failedSplashLoadRemovesItsViewAndGoesOn() {
        // Makes the next load for splash01 fail with code 3, which shows up in the skip event's
        // msg.
        HiAd.failNextLoad("splash01", 3);
        ActivityController<ULSplashActivity> splash = startSplash(true);
        int adView = CPResourceUtil.getId(splash.get(), "ul_huawei_splash_ad_view");
        // The ad view exists before the answer and must be gone after the failure is handled.
        assertNotNull(splash.get().findViewById(adView));
        idle();
        assertNull(splash.get().findViewById(adView));
        assertEquals("code=3", lastEvent("skip").getString("msg", ""));
        assertWentOnToTheGame(splash);
    }

    @Test
    public void nativeSplashShowsItsAdAndGoesOnAfterSkip() throws Exception {
        // Swaps the splash key in the loaded config before the splash starts, so the native splash
        // is used.
        ULTool.getMergeJsonObjectByCopAndConfig().set("s_sdk_splash_adv_key", NATIVE_SPLASH);
        ActivityController<ULSplashActivity> splash = startSplash(true);
        idle();
        Activity activity = splash.get();
        assertEquals("标题 nativesplash01", text(activity, "ul_native_title"));
        assertEquals("描述 nativesplash01", text(activity, "ul_native_desc"));
        assertEquals("来源 nativesplash01", text(activity, "ul_native_ad_source"));
        assertEquals(View.VISIBLE, activity.findViewById(CPResourceUtil.getId(activity, "ul_native_content_layout")).getVisibility());
        assertEquals(asList("show"), callsOf(NATIVE_SPLASH));
        // Closing after the skip click depends on work off the main looper, so the test polls
        // instead of running one idle.
        activity.findViewById(CPResourceUtil.getId(activity, "ul_native_skip_text")).performClick();
        waitFor(() -> activity.isFinishing());
        assertWentOnToTheGame(splash);
    }

    @Test
    public void nativeSplashWithNoAnswerWithinItsWaitIsSkipped() throws Exception {
        ULTool.getMergeJsonObjectByCopAndConfig().set("s_sdk_splash_adv_key", NATIVE_SPLASH);
        ActivityController<ULSplashActivity> splash = startSplash(true);
        // No idle here: the 3 s wait has to run out in real time.
        runWhatTheWaitPosts();
        assertEquals(asList("skip"), callsOf(NATIVE_SPLASH));
        assertWentOnToTheGame(splash);

        // The splash is gone before its wait runs out.
        startSplash(true).destroy();
        // The destroyed splash's wait still reports a skip, so two are recorded in all.
        runWhatTheWaitPosts();
        assertEquals(asList("skip", "skip"), callsOf(NATIVE_SPLASH));
    }

    /** The ad's answer waits on the main looper (its clock stays) while the 3 s wait runs out. */
    private static void runWhatTheWaitPosts() throws InterruptedException {
        // Fails the test once 8 s of real time have passed.
        long end = System.currentTimeMillis() + 8000;
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeps in real time while the next task on the paused main looper is still in its
        // future, that is, until the wait posts something that is due now.
        while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Runs what the wait posted, which records the skip.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
