// Stand-in for Huawei's ads SDK (not served here): plain, minimal, for running this module under Robolectric.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HiAd {

    private static final HiAd INSTANCE = new HiAd();

    private static final Map<String, Integer> loadErrors = new HashMap<String, Integer>();
    private static final Map<String, Integer> showErrors = new HashMap<String, Integer>();
    private static final Set<String> earlyCloses = new HashSet<String>();
    private static final Map<String, Object> listeners = new HashMap<String, Object>();

    private boolean logEnabled;
    private int logLevel;
    private boolean userInfoEnabled;

    private HiAd() {
    }

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public static HiAd getInnerInstance(Context context) {
        return INSTANCE;
    }

    public void initLog(boolean enable, int level) {
        logEnabled = enable;
        logLevel = level;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }

    // Test controls.

    public static void failNextLoad(String adId, int errorCode) {
        loadErrors.put(adId, errorCode);
    }

    public static void failNextShow(String adId, int errorCode) {
        showErrors.put(adId, errorCode);
    }

    public static void closeNextShowEarly(String adId) {
        earlyCloses.add(adId);
    }

    public static Object listener(String adId) {
        return listeners.get(adId);
    }

    // Used by the other stand-ins.

    public static Integer takeLoadError(String adId) {
        return loadErrors.remove(adId);
    }

    public static Integer takeShowError(String adId) {
        return showErrors.remove(adId);
    }

    public static boolean takeEarlyClose(String adId) {
        return earlyCloses.remove(adId);
    }

    public static void keepListener(String adId, Object listener) {
        listeners.put(adId, listener);
    }

    /** Answers come on the main looper after this long, as over a network. */
    public static final long ANSWER_DELAY_MS = 100;

    public static void post(Runnable r) {
        postDelayed(r, ANSWER_DELAY_MS);
    }

    public static void postDelayed(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }
}
