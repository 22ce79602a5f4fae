/*
 * Wraps one Huawei reward-video placement as an ad object. Once the init state is true and a game
 * activity exists, initAdv builds a RewardAdLoader and a timeout timer, then starts preloading.
 * Usable ads from each load go into a bounded queue, and showAdv takes one out and plays it. Its
 * status listener turns play events into lifecycle calls on ULAdvManager. Preload state 1 means
 * ready, 2 means loading and 3 means failed, and a new preload is started after each close or show
 * error.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvITimeOut;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.adv.ULAdvTimeOut;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class ULAdvHuaweiVideo extends ULAdvObjectBase implements ULAdvITimeOut {

    private static final String TAG = ULAdvHuaweiVideo.class.getSimpleName();

    /**
     * Created with capacity 4 in initAdv. offer on a full ArrayBlockingQueue returns false, so
     * extra ads from a load are dropped rather than throwing.
     */
    private Queue<IRewardAd> rewardAdQueue;

    private RewardAdLoader adLoader;

    private ULAdvTimeOut timeOut;
    /**
     * Incremented once per real load request, and it names that request's timer as getAdvKey() +
     * "_" + n. For example, key "k" on its second request gives "k_2". Callbacks read the field
     * when they run, so they cancel the timer of the most recent request.
     */
    private int loadRequestSerialNum;

    public ULAdvHuaweiVideo(String advPlacementKey) {
        // The third argument is the object name. For placement key "abc" it becomes
        // "ULAdvHuaweiVideo_abc".
        super(advPlacementKey, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvHuaweiVideo.class.getSimpleName(), "_", advPlacementKey));
        setStatisticsAdvertiser(ULAdvHuawei.NORMAL_ADVERTISER);
    }

    @Override
    public void onInitModule() {

    }

    @Override
    protected void initAdv() {
        Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity == null) {
            return;
        }
        //初始化未完成
        if (!initState) {
            return;
        }
        //已经初始化过了
        if (isInit) {
            return;
        }
        // isInit is set before anything is built, so later calls from receiveSetVersion or
        // receiveInitState return early and the loader is created only once.
        isInit = true;
        //激励视频
        rewardAdQueue = new ArrayBlockingQueue<>(4);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // The loader asks for a single slot id, getArg(), and onAdsLoaded looks up its list under
        // that same key.
        adLoader = new RewardAdLoader(gameActivity, new String[]{getArg()});
        adLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> rewardAds) {
                ULLog.i(TAG, "onAdsLoaded:");
                if (rewardAds == null || rewardAds.isEmpty()) {
                    onLoadNoAd();
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), "no ad");
                    return;
                }
                // Only the list for this placement is used; lists under other keys in the map are
                // ignored.
                List<IRewardAd> rewardList = rewardAds.get(getArg());
                if (rewardList == null || rewardList.isEmpty()) {
                    onLoadNoAd();
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), "no ad");
                    return;
                }
                ULLog.i(TAG, "rewardListSize:" + rewardList.size());
                for (int i = 0; i < rewardList.size(); i++) {
                    IRewardAd rewardAd = rewardList.get(i);
                    boolean valid = rewardAd.isValid();
                    boolean expired = rewardAd.isExpired();
                    boolean hasShown = rewardAd.hasShown();
                    // Only ads that are valid, unexpired and not yet shown are queued, while the
                    // queue has room. Other entries in the list are dropped silently.
                    if (valid && !expired && !hasShown) {
                        rewardAdQueue.offer(rewardAd);
                    }
                }
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdsLoaded", getArg()));
                //设置预加载状态-成功
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                //销毁超时定时器
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }

            @Override
            public void onAdFailed(int errorCode) {
                // For error code 3 the text is "code=3". It is kept in onLoadFailMsg so a later
                // showAdv in state 3 reports it.
                String msg = "code=" + errorCode;
                ULLog.e(TAG, "onAdFailed:" + msg);
                onLoadFailMsg = msg;
                //设置预加载状态-失败
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                //自动重新加载
                reLoadAdv();
                //销毁超时定时器
                timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
            }
        });
        //创建定时器
        int videoTimeout = ULTool.getMergeJsonConfigInt("i_sdk_adv_huawei_video_timeout", 0);
        // The timer has to exist before preLoadAdv runs, because loadAdv creates a task on it and
        // the listener callbacks destroy tasks on it. The value comes from config and defaults to
        // 0.
        timeOut = new ULAdvTimeOut(videoTimeout, this);
        //开始预加载
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        //队列中有广告直接跳过加载
        if (rewardAdQueue.size() > 0) {
            setPreLoadState(1);
            return;
        }
        boolean adTest = ULTool.getMergeJsonConfigBoolean("b_sdk_adv_huawei_test", false);
        // Asks for 4 ads, matching the queue capacity. The test flag comes from config
        // b_sdk_adv_huawei_test and defaults to false.
        adLoader.loadAds(4, adTest);
        // The counter is raised after the request and before the timer is created, so the timer
        // key matches the one the callbacks rebuild.
        loadRequestSerialNum++;
        //设置并启动定时器
        timeOut.createTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // Only retries initialization; the guards in initAdv make repeated calls harmless.
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    public void showAdv(final JsonObject showData) {
        // The checks run in order: not initialized, then state 2, then state 3, then an empty
        // queue. Each failure dispatches a fail message and calls advSkip with its reason.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(showData, "adv not init");
            return;
        }
        //广告未加载就绪
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "adv is loading");
            advSkip(showData, "adv is loading");
            return;
        }
        //不在预加载中也没有加载成功，直接表示预加载失败
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", onLoadFailMsg);
            advSkip(showData, onLoadFailMsg);
            return;
        }
        //记录展示广告
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        Activity gameActivity = NorroViaManager.getGameActivity();
        HiAd.getInnerInstance(gameActivity).enableUserInfo(true);
        // poll removes the ad, so each queued ad is handed to show at most once.
        IRewardAd rewardAd = rewardAdQueue.poll();
        if (rewardAd == null) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "广告未加载就绪");
            advSkip(showData, "adv not ready");
            //重新发起预加载
            preLoadAdv();
            return;
        }
        // The show data is stored before show so the listener callbacks can read it back with
        // getShowData.
        setShowData(showData);
        setOpened(true);
        rewardAd.show(gameActivity, new IRewardAdStatusListener() {
            @Override
            public void onRewarded() {
                ULLog.i(TAG, "onRewarded");
                completed = true;
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onRewarded", getArg()));
            }

            @Override
            public void onAdShown() {
                ULLog.i(TAG, "onAdShown");
                // Each show starts with both flags cleared. onRewarded or onAdCompleted sets
                // completed, and onAdClosed reads it to pick success or failure.
                completed = false;
                clicked = false;
                setOpened(true);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShown", getArg()));
                ULAdvManager.pauseSound();
                statisticVideoPlayStart();
            }

            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClicked", getArg()));
                // The clicked flag limits the lifecycle click report to one per show, however
                // often the ad is clicked.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClosed() {
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClosed", getArg()));
                ULAdvManager.resumeSound();
                setOpened(false);
                //广告关闭后即刻请求
                preLoadAdv();
                // An ad closed before a reward or completion counts as a play failure. Otherwise
                // it is reported as shown and the completion statistic is sent. The close event is
                // reported in both cases.
                if (!completed) {
                    ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                } else {
                    ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", null, getShowData());
                    statisticVideoPlayComplete();
                }
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onAdCompleted() {
                ULLog.i(TAG, "onAdCompleted");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdCompleted", getArg()));
                completed = true;
            }

            @Override
            public void onAdError(int errorCode, int errorType) {
                // Error code 3 with type 1 gives "code = {3,1}".
                String msg = "code = {" + errorCode + "," + errorType + "}";
                ULLog.e(TAG, "onAdError:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdError", getArg(), msg));
                ULAdvManager.resumeSound();
                setOpened(false);
                onLoadFailMsg = msg;
                //展示失败直接分发失败消息
                dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", msg);
                advSkip(getShowData(), msg);
                //并将状态更改为预加载失败
                setPreLoadState(3);
                //发起广告请求
                preLoadAdv();
            }
        });
    }

    @Override
    public void closeAdv(JsonValue closeData) {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }


    @Override
    public String onJsonAPI(String apiName) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String request) {
        return null;
    }

    @Override
    public void receiveInitState(boolean initState) {
        // The flag is always stored, but only a true value starts initialization.
        this.initState = initState;
        if (initState)
            initAdv();
    }

    /**
     * Per-show flags, written by the listener passed to rewardAd.show and reset in onAdShown.
     */
    private boolean clicked = false;
    private boolean completed = false;

    /** A load answer with no ads for this placement fails the load, as onAdFailed does. */
    private void onLoadNoAd() {
        // This path does not change the preload state. Its callers report the request failure to
        // ULAdvManager after it returns.
        onLoadFailMsg = "no ad";
        ULAdvManager.addAdvFailCount(getAdvKey());
        reLoadAdv();
        timeOut.destroyTimeOutTask(getAdvKey() + "_" + loadRequestSerialNum);
    }

    @Override
    public void onAdTimeOut() {
        //广告请求超时 开启下一次请求
        preLoadAdv();
    }
}
