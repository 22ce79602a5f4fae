/*
 * Wraps one Huawei interstitial ad unit, whose id is the constructor argument, as an ad object
 * that ULAdvManager drives. Setup waits until a game activity exists and receiveInitState has
 * delivered true. It then builds the InterstitialAd, attaches a listener and preloads. The
 * listener logs each SDK event and moves the preload state between 1 (loaded) and 3 (failed). It
 * reports load, show, click and close to ULAdvManager. showAdv either skips with a failure message
 * or stores the request data and shows the ad, and each close starts the next preload.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.InterstitialAd;
import com.huawei.openalliance.ad.inter.listeners.InterstitialAdListener;

public class ULAdvHuaweiInter extends ULAdvObjectBase {
    private final static String TAG = ULAdvHuaweiInter.class.getSimpleName();
    private InterstitialAd interstitialAd;
    private boolean clicked = false;

    public ULAdvHuaweiInter(String arg) {
        // The ad key joins the simple class name, "_" and the argument, so argument "123" gives
        // "ULAdvHuaweiInter_123".
        super(arg, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvHuaweiInter.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvHuawei.NORMAL_ADVERTISER);
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) return;
        // Each guard makes repeat calls from receiveSetVersion and receiveInitState harmless.
        // isInit is set before any SDK work, so a second call cannot build a second
        // InterstitialAd.
        if (!initState) return;
        if (isInit) return;
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        HiAd.getInstance(activity).enableUserInfo(true);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdId(getArg());
        // preload state: 1 = loaded, 2 = loading, 3 = load failed
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdReady", getArg()));
                // State 1 is what lets showAdv go on to call show().
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdImpression() {
                ULLog.i(TAG, "onAdImpression");
            }

            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClicked", getArg()));
                // clicked is reset only in showAdv, so at most one click is reported per show.
                if (!clicked) {
                    ULLog.i(TAG, "onAdClicked");
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                } else {
                    ULLog.i(TAG, "插屏点击过了");
                }
            }

            @Override
            public void onAdFailed(int error) {
                String msg = "code=" + error;
                ULLog.e(TAG, "onAdFailed:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdFailed", getArg(), msg));
                // The message is kept so that showAdv can report it as the skip reason while the
                // state stays at 3.
                onLoadFailMsg = msg;
                // State 1 means an ad had loaded, so this failure is treated as a failed show: the
                // pending show request is skipped. Any other state is a load failure, which is
                // counted and reported as a failed request. In both cases the state becomes 3 and
                // a reload starts.
                if (getPreLoadState() == 1) {
                    setOpened(false);
                    dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", msg);
                    advSkip(getShowData(), msg);
                } else {
                    ULAdvManager.addAdvFailCount(getAdvKey());
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                }
                setPreLoadState(3);
                reLoadAdv();
            }

            @Override
            public void onAdClosed() {
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClosed", getArg()));
                setOpened(false);
                /*拉去新的插屏广告*/
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onAdLeave() {
                ULLog.i(TAG, "onAdLeave");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdLeave", getArg()));
            }

            @Override
            public void onAdOpened() {
                ULLog.i(TAG, "onAdOpened");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdOpened", getArg()));
                // The show is reported when the ad opens, not when show() is called, using the
                // data stored by showAdv.
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", null, getShowData());
            }
        };
        interstitialAd.setAdListener(adListener);
        preLoadAdv();
    }


    @Override
    protected void loadAdv() {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "loadAdv", getArg()));
        // interstitialAd is created only in initAdv, so this needs initAdv to have run first.
        interstitialAd.loadAd();
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public String onJsonRpcCall(String jsonRpc) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public String onJsonAPI(String jsonStr) {
        return null;
    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // The checks run in order: not initialised, then state 2 (loading), then state 3 (failed).
        // Each of these skips the request with its own reason. Any other state falls through to
        // show().
        if (!isInit) {
            String msg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", msg);
            advSkip(jsonObject, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            String msg = "adv is loading";
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", msg);
            advSkip(jsonObject, msg);
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", onLoadFailMsg);
            advSkip(jsonObject, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // The click flag and show data are set before show(), so the listener callbacks for this
        // show see them.
        clicked = false;
        setShowData(jsonObject);
        setOpened(true);
        interstitialAd.show();
    }

    @Override
    public void receiveInitState(boolean initState) {
        // The flag is always stored. Only true starts initialisation, and false keeps later
        // initAdv calls from doing anything.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {

    }
}
