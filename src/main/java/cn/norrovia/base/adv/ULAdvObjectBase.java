/*
 * Base of each ad slot. It carries the slot's key, arg and type, its preload state and show
 * bookkeeping, and writes statistics lines through ULAdvRecord. preLoadAdv marks the slot as
 * loading and then calls the subclass's loadAdv. A failure reported to ULAdvManager sets state 3,
 * and reLoadAdv schedules another preLoadAdv on the main thread unless the key's failure count has
 * reached the limit.
 */
package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad slot of an ad module, known by its key. preLoadState: 1 loaded, 2 loading, 3 failed.
 */
public abstract class ULAdvObjectBase extends ULModuleBase {
    /** How long reLoadAdv waits before it loads again. */
    static final long RELOAD_DELAY_MS = 5000;
    /** reLoadAdv stops once a key has failed this many times in a row. */
    static final int MAX_RELOAD_FAIL_COUNT = 3;

    protected boolean initState = false;
    protected boolean isInit = false;
    protected int preLoadState = 0;
    protected String onLoadFailMsg = "";

    private final String arg;
    private final String advType;
    private final String advKey;
    private String statisticsAdvertiser = "";
    /**
     * Starts as the ad type. setStatisticsType changes only what record writes, not what
     * getAdvType returns.
     */
    private String statisticsType;
    private boolean opened = false;
    private JsonObject showData;

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
        this.statisticsType = advType;
    }

    public abstract String getMainClassName();

    protected abstract void initAdv();

    protected abstract void loadAdv();

    public abstract void receiveInitState(boolean isInit);

    protected abstract void receiveSetVersion();

    protected abstract void receiveMainActivityCreate();

    public abstract void showAdv(JsonObject showData);

    public abstract void closeAdv(JsonValue closeData);

    public String getArg() {
        return arg;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public void setStatisticsAdvertiser(String advertiser) {
        statisticsAdvertiser = advertiser;
    }

    public void setStatisticsType(String type) {
        statisticsType = type;
    }

    public void setPreLoadState(int state) {
        preLoadState = state;
    }

    public int getPreLoadState() {
        return preLoadState;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    public JsonObject getShowData() {
        return showData;
    }

    /**
     * Starts a load on every call, also while one is running (a timed-out load asks again).
     */
    public void preLoadAdv() {
        // Set before loadAdv, so that a load failing synchronously, which sets state 3 through
        // ULAdvManager, is not overwritten back to 2.
        preLoadState = 2;
        loadAdv();
    }

    /**
     * Loads again after a delay, while the key's fail count is below MAX_RELOAD_FAIL_COUNT.
     */
    protected void reLoadAdv() {
        // With a limit of 3, counts 0, 1 and 2 reschedule a load. At 3 it stops until a request
        // success clears the count. Only addAdvFailCount raises the count.
        if (ULAdvManager.getAdvFailCount(advKey) >= MAX_RELOAD_FAIL_COUNT) {
            return;
        }
        // Each call posts its own task and keeps no handle to it, so repeated calls queue repeated
        // loads.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, RELOAD_DELAY_MS);
    }

    protected void dispatchFailMsgToMc(String eventName, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(eventName, msg);
    }

    protected void advSkip(JsonObject showData, String msg) {
        ULAdvManager.onAdvObjectLifeCycleSkip(advKey, msg, showData);
    }

    public void receiveMainClassInitState(boolean isInit) {
        receiveInitState(isInit);
    }

    protected void statisticVideoPlayStart() {
        record("videoPlayStart");
    }

    protected void statisticVideoPlayComplete() {
        record("videoPlayComplete");
    }

    void record(String... parts) {
        // Advertiser, type and key lead every line, so videoPlayStart for key v1 gives
        // A|video|v1|videoPlayStart.
        String[] line = new String[parts.length + 3];
        line[0] = statisticsAdvertiser;
        line[1] = statisticsType;
        line[2] = advKey;
        System.arraycopy(parts, 0, line, 3, parts.length);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(line));
    }
}
