/*
 * Holds the running config's ad objects in two registries, one by key and one by main class name,
 * plus a per-key count of consecutive load failures. Ad objects report their lifecycle here, and
 * the reports go two ways. Request steps only become record lines. Show, click, close, skip, fail,
 * native results and sound calls pass through toGame, which records them and then dispatches one
 * JSON event. NorroViaManager.start clears everything before it registers the config's objects, so
 * addAdvObject has to follow clear.
 */
package cn.norrovia.base.adv;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the ad objects and tells the game what they do. Every call the game must hear leaves as
 * one event, EVENT_ADV_CALLBACK, whose data says which call it is ("call"), the ad key, code,
 * message ("msg"), the ad's data and the game's request; load statistics are only recorded.
 */
public class ULAdvManager {
    public static final String EVENT_ADV_CALLBACK = "eventAdvCallBack";
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未播放完成";

    public enum typeExp {
        banner, inter, splash, video, nativeInter, nativeBanner, nativeEmbed
    }

    public enum oldTypeExp {
        interstitial
    }

    /** Main (module) class name to its ad objects. */
    public static final HashMap<String, ArrayList<ULAdvObjectBase>> mainName_2_advObjectList = new HashMap<>();
    /**
     * The last object added under a key wins here, while an earlier object with the same key stays
     * in its main-name list.
     */
    private static final HashMap<String, ULAdvObjectBase> advKey_2_advObject = new HashMap<>();
    /**
     * Counts consecutive failures per key. reLoadAdv reads it, addAdvFailCount raises it, and a
     * request success removes it.
     */
    private static final HashMap<String, Integer> advKey_2_failCount = new HashMap<>();

    public static void clear() {
        mainName_2_advObjectList.clear();
        advKey_2_advObject.clear();
        advKey_2_failCount.clear();
    }

    /**
     * Registers the object in both maps. The list for each main class keeps the order in which
     * objects were added.
     */
    public static void addAdvObject(ULAdvObjectBase advObject) {
        advKey_2_advObject.put(advObject.getAdvKey(), advObject);
        ArrayList<ULAdvObjectBase> list = mainName_2_advObjectList.get(advObject.getMainClassName());
        if (list == null) {
            list = new ArrayList<>();
            mainName_2_advObjectList.put(advObject.getMainClassName(), list);
        }
        list.add(advObject);
    }

    public static ULAdvObjectBase getAdvObjectByAdvKey(String advKey) {
        return advKey_2_advObject.get(advKey);
    }

    /**
     * The game activity exists: each ad object hears it, then gets its version call.
     */
    public static void onMainActivityCreate() {
        // Iterates over a copy, in the HashMap's unspecified order, so a call that adds objects
        // cannot break the loop.
        for (ULAdvObjectBase advObject : new ArrayList<>(advKey_2_advObject.values())) {
            advObject.receiveMainActivityCreate();
            advObject.receiveSetVersion();
        }
    }

    public static void addAdvFailCount(String advKey) {
        // A missing key counts as 0, so the first call stores 1.
        advKey_2_failCount.put(advKey, getAdvFailCount(advKey) + 1);
    }

    static int getAdvFailCount(String advKey) {
        Integer count = advKey_2_failCount.get(advKey);
        return count == null ? 0 : count;
    }

    /** The game's click on a native ad: reaches that native ad object with the request. */
    public static void clickNativeAdv(String advKey, JsonValue request) {
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        // An unknown key or a non-native object makes this a silent no-op, and the game gets no
        // answer.
        if (advObject instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) advObject).clickNativeAdv(request);
        }
    }

    /** The game's close of a native ad: reaches that native ad object with the request. */
    public static void closeNativeAdv(String advKey, JsonValue request) {
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        if (advObject instanceof ULAdvNativeObjectBase) {
            ((ULAdvNativeObjectBase) advObject).closeNativeAdv(request);
        }
    }

    public static void onAdvObjectLifeCycleRequest(String advKey) {
        record(advKey, "request");
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        // Clearing the count means a later run of failures starts again from 0, so reLoadAdv can
        // retry again.
        advKey_2_failCount.remove(advKey);
        record(advKey, "requestSuccess");
    }

    /** Records the failure and marks the object failed (state 3). */
    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        if (advObject != null) {
            // An unregistered key still gets its record line, only without the state change.
            advObject.setPreLoadState(3);
        }
        record(advKey, "requestFailed", msg);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject eventData, JsonObject showData) {
        toGame("show", advKey, 1, msg, eventData, showData);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject eventData, JsonObject showData) {
        toGame("click", advKey, 1, msg, eventData, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        onAdvObjectLifeCycleClose(advKey, null, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject eventData, JsonObject showData) {
        toGame("close", advKey, 1, "关闭广告", eventData, showData);
    }

    public static void onAdvObjectLifeCycleSkip(String advKey, String msg, JsonObject showData) {
        // Skip and fail go out with code 0 and no ad data, while show, click and close use code 1.
        toGame("skip", advKey, 0, msg, null, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        toGame("fail", advKey, 0, msg, null, showData);
    }

    public static void responseOpenNativeAdvResult(JsonObject request, String advType, int code, String msg, JsonObject eventData) {
        // The event's advKey slot carries advType here, and the game's request object goes in as
        // the event's request.
        toGame("openNativeAdvResult", advType, code, msg, eventData, request);
    }

    public static void responseCloseAdvResult(JsonValue request, int code, String msg) {
        toGame("closeAdvResult", "", code, msg, null, request);
    }

    public static void responseClickNativeAdvResult(JsonObject request, int code, String msg) {
        toGame("clickNativeAdvResult", "", code, msg, null, request);
    }

    public static void pauseSound() {
        toGame("pauseSound", "", 1, "", null, null);
    }

    public static void resumeSound() {
        toGame("resumeSound", "", 1, "", null, null);
    }

    private static void toGame(String call, String advKey, int code, String msg, JsonValue data, JsonValue request) {
        // The record line is written before any listener runs, so it exists even if a listener
        // throws.
        record(advKey, call, msg);
        // A null msg becomes empty, and a null data or request becomes JSON null, so every event
        // carries all six keys. ULSplashActivity, for example, reads call and advKey from it.
        JsonObject event = new JsonObject()
                .add("call", call)
                .add("advKey", advKey)
                .add("code", code)
                .add("msg", msg == null ? "" : msg)
                .add("data", data == null ? Json.NULL : data)
                .add("request", request == null ? Json.NULL : request);
        // Listeners run synchronously on the calling thread, before toGame returns.
        ULEventDispatcher.getInstance().dispatchEventWith(EVENT_ADV_CALLBACK, event);
    }

    private static void record(String advKey, String... parts) {
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        if (advObject != null) {
            // A registered key gets the object's own line, led by advertiser, type and key. For
            // example, show with msg ok gives A|video|v1|show|ok.
            advObject.record(parts);
        } else {
            // Without an object the key leads the line: key v9 with parts requestFailed and
            // timeout gives v9|requestFailed|timeout.
            String[] line = new String[parts.length + 1];
            line[0] = advKey;
            System.arraycopy(parts, 0, line, 1, parts.length);
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(line));
        }
    }
}
