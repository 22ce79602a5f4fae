/*
 * Shows one Huawei splash ad over the app's splash activity, building the ad request and view at
 * show time rather than preloading. `showAdv` checks preconditions in order (splash activity
 * present, SDK initialised, privacy consent, not multi-window), then inflates a full-screen
 * layout, configures the SDK splash view and starts the load. The SDK listeners report each
 * lifecycle step to `ULAdvManager` and share the `clicked`, `isLoadFailed` and `splashAdLayout`
 * state. `receiveInitState(true)` must arrive before `showAdv`, or every show is skipped.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.HiAdSplash;
import com.huawei.openalliance.ad.inter.listeners.AdActionListener;
import com.huawei.openalliance.ad.inter.listeners.AdListener;
import com.huawei.openalliance.ad.views.PPSSplashView;

import java.util.ArrayList;
import java.util.List;

public class ULAdvHuaweiSplash extends ULAdvObjectBase {

    private static final String TAG = ULAdvHuaweiSplash.class.getSimpleName();
    /**
     * Overlay added to the splash activity in `showAdv`. It is removed only on load failure, and
     * is set back to null only when it had a parent.
     */
    private RelativeLayout splashAdLayout;
    /**
     * Nothing here resets this flag, so each instance reports at most one click.
     */
    private boolean clicked = false;
    /**
     * Set on load failure and cleared on load success. `onAdDismissed` reads it so that a failed
     * load, already reported as a skip, is not also reported as a close.
     */
    private boolean isLoadFailed = false;
    /**
     * Name of the shared-preferences file that `showAdv` reads the `isAgreePrivacyPolicy` flag
     * from.
     */
    public static final String UL_PRIVACY_POLICY_SP_NAME = "ul_privacy_policy_sp";   // 隐私协议sp名字

    public ULAdvHuaweiSplash(String arg) {
        // The advert key joins the class name and the slot argument; for example, arg "123" gives
        // "ULAdvHuaweiSplash_123".
        super(arg, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvHuaweiSplash.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvHuawei.NORMAL_ADVERTISER);
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    /**
     * Nothing is fetched in advance, so marking it ready is enough; the real request happens
     * inside `showAdv`.
     */
    @Override
    protected void initAdv() {
        // 加载过了，可以显示
        preLoadState = 1;
    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public void receiveInitState(boolean state) {
        // A false state only records the failure; `preLoadState` stays unchanged and later shows
        // are skipped.
        initState = state;
        if (state) {
            initAdv();
        }
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // Static reference to the splash screen. When it is null, the method returns without any
        // lifecycle report, unlike the checks that follow.
        final Activity act = ULSplashActivity.splashActivity;
        if (act == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", jsonObject);
            return;
        }

        // A missing flag counts as not agreed, so the ad is skipped until consent is stored.
        if (!ULSharedInfo.getInstance().getBoolean(act, UL_PRIVACY_POLICY_SP_NAME, "isAgreePrivacyPolicy", false)) {
            ULLog.i(TAG, "用户未同意隐私政策，不展示广告");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "用户未同意隐私政策，不展示广告", jsonObject);
            return;
        }

        // 是否多窗口模式，不显示开屏
        if (isMultiWin(act)) {
            ULLog.i(TAG, "多窗口模式，不支持开屏");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "多窗口模式，不支持开屏", jsonObject);
            return;
        }

        // The show data must be stored before the load, because every listener below reads it back
        // through `getShowData()`.
        setShowData(jsonObject);
        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());


        // User-info collection is enabled only after the privacy check above has passed.
        HiAd.getInstance(act).enableUserInfo(true);

        // 判断是横屏还是竖屏
        final boolean isLandscape = ULTool.isLandscape(act);
        // 通过配置控制是否使用测试广告
        boolean adIsTest = ULTool.getMergeJsonConfigBoolean("b_sdk_adv_huawei_test", false);

        // Only the slot id passed to the constructor is requested.
        List<String> adIds = new ArrayList<>();
        adIds.add(getArg());

        AdSlotParam.Builder adSlotParamBuilder = new AdSlotParam.Builder();
        adSlotParamBuilder.setAdIds(adIds)
                .setTest(adIsTest) // 如果true，那么为测试广告数据。
                .setDeviceType(4).setOrientation(isLandscape ? 0 : 1); // 0：横屏，1：竖屏

        AdSlotParam adSlotParam = adSlotParamBuilder.build();

        // 默认slogan展示时长
        HiAdSplash.getInstance(act).setSloganDefTime(5000);

        // 开屏广告的布局
        splashAdLayout = (RelativeLayout) act.getLayoutInflater().inflate(CPResourceUtil.getLayoutId(act, "ul_huawei_splash_ad_layout_portrait"), null, false);
        // `MATCH_PARENT` in both directions makes the layout cover the whole activity above its
        // existing content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        act.addContentView(splashAdLayout, layoutParams);

        PPSSplashView splashView = splashAdLayout.findViewById(CPResourceUtil.getId(act, "ul_huawei_splash_ad_view"));
        splashView.setAdSlotParam(adSlotParam);
        splashView.setSloganResId(CPResourceUtil.getDrawableId(act, "ul_splash_default_bg"));  // 默认slogan图片
        splashView.setLogo(splashAdLayout.findViewById(CPResourceUtil.getId(act, "ul_huawei_splash_logo")));  // 把LOGO添加到广告view里面
        splashView.setLogoResId(CPResourceUtil.getDrawableId(act, "icon"));// 默认LOGO图片
        splashView.setMediaNameResId(CPResourceUtil.getStringId(act, "app_name"));
        // These callbacks run after `loadAd()`, so their results come back long after `showAdv`
        // has returned.
        splashView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                ULLog.i(TAG, "onAdFailedToLoad:code=" + errorCode + "加载失败");
                isLoadFailed = true;
                String failMsg = "code=" + errorCode;
                setOpened(false);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdFailedToLoad", failMsg, getArg()));
                removeSplashView();
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), failMsg);
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), failMsg, getShowData());
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdLoaded", getArg()));
                isLoadFailed = false;
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdDismissed() {
                ULLog.i(TAG, "onAdDismissed");
                setOpened(false);
                if (!isLoadFailed) {
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onADDismissed", getArg()));
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    if (!ULSplashActivity.isPaused()) {
                        ULSplashActivity.calcCanJump(true);
                    }
                }
            }
        });
        splashView.setAdActionListener(new AdActionListener() {
            @Override
            public void onAdShowed() {
                ULLog.i(TAG, "onAdShowed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShowed", getArg()));
                setOpened(true);
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", null, getShowData());
                ULSplashActivity.setSplashShown(true);
            }

            @Override
            public void onAdClick() {
                ULLog.i(TAG, "onAdClick");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClick", getArg()));
                // A repeated click is still written to the record but does not reach
                // `ULAdvManager` again.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }
        });
        // Starts the request; the listeners set above receive every outcome.
        splashView.loadAd();
    }

    /**
     * Dismissal is left to the SDK view and reported through `onAdDismissed`, so this does
     * nothing.
     */
    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    @Override
    public String onJsonRpcCall(String jsonrpc) {
        return null;
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    private void removeSplashView() {
        // Posting to the main looper runs the view removal on the UI thread, whatever thread calls
        // it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second call harmless once the layout has been detached
                // and cleared.
                if (splashAdLayout != null) {
                    splashAdLayout.removeAllViews();
                    splashAdLayout.removeAllViewsInLayout();
                    ViewParent viewParent = splashAdLayout.getParent();
                    if (viewParent != null) {
                        ViewGroup viewGroup = (ViewGroup) viewParent;
                        viewGroup.removeView(splashAdLayout);
                        splashAdLayout = null;
                    }
                }
            }
        });
    }

    private boolean isMultiWin(Activity activity) {
        // `isInMultiWindowMode` exists only from API 24 (N), so older devices are treated as
        // single-window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode();
        } else {
            return false;
        }
    }
}
