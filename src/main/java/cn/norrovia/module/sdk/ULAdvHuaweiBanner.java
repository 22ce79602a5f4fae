/*
 * Shows a banner ad from the HiAd SDK at the bottom centre of the game screen. initAdv runs at
 * most once per build and only after the main module reports init. It creates a full-screen root
 * shared by all instances, a per-instance container and a PPSBannerView, then starts preloading.
 * The SDK listener feeds load and close results into preLoadState, the closed flag and the ad
 * manager's lifecycle calls. showAdv proceeds only when the object is built and preLoadState is
 * neither 2 nor 3, and then makes the container visible. closeAdv and load failures hide the
 * container, and onDisposeModule tears the views down on the UI thread.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;

public class ULAdvHuaweiBanner extends ULAdvObjectBase {
    private static final String TAG = ULAdvHuaweiBanner.class.getSimpleName();
    /**
     * Static, so every banner instance places its container in the same root view.
     */
    private static RelativeLayout bannerRoot;
    private PPSBannerView bannerView;
    private FrameLayout bannerContainer;
    private boolean clicked = false;
    /**
     * Starts true so the first onAdLoaded reports request success. It is then set to false, so
     * later reloads stay silent until onAdClosed sets it back to true.
     */
    private boolean closed = true;


    public ULAdvHuaweiBanner(String arg) {
        // The ad key is the class name, an underscore and the argument. For example, "abc" gives
        // ULAdvHuaweiBanner_abc.
        super(arg, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvHuaweiBanner.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser(ULAdvHuawei.NORMAL_ADVERTISER);
    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    protected void initAdv() {
        final Activity activity = NorroViaManager.getGameActivity();
        // initAdv has three guards: there must be an activity, the main module must have reported
        // init, and the views must not already be built. isInit is set before building, so
        // repeated calls from receiveInitState or receiveSetVersion do nothing.
        if (activity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit)
            return;
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // 获取刷新间隔
        int refreshInterval = ULTool.getMergeJsonConfigInt("i_sdk_adv_huawei_banner_refresh_interval", 60);
        // The root is added to each game activity once; later instances and rebuilds on the same
        // activity reuse it.
        if (bannerRoot == null || bannerRoot.getContext() != activity) {
            bannerRoot = new RelativeLayout(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(bannerRoot, lp);
        }


        bannerContainer = new FrameLayout(activity);
        // 设置容器布局，底部居中
        RelativeLayout.LayoutParams containerLayoutParams;
        // In landscape the container is as wide as the value of ULTool.getScreenHeight. In
        // portrait it fills the full width.
        if (ULTool.isLandscape(activity)) {
            containerLayoutParams = new RelativeLayout.LayoutParams(ULTool.getScreenHeight(activity), RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerRoot.addView(bannerContainer, containerLayoutParams);

        bannerView = new PPSBannerView(activity);
        bannerContainer.addView(bannerView);

        bannerView.setBannerRefresh(refreshInterval); // Set the refresh time.
        bannerView.setBannerSize(BannerSize.BANNER); // Set the banner view size.
        // The constructor argument serves as the SDK ad slot id.
        bannerView.setAdId(getArg());
        bannerView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String loadFailHint = "code=" + errorCode;
                ULLog.e(TAG, "onAdFailedToLoad:" + loadFailHint);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdFailedToLoad", getArg(), loadFailHint));
                // Stored so that showAdv can report this message when preLoadState is 3.
                onLoadFailMsg = loadFailHint;
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), loadFailHint);
                // hideBanner acts only while the banner is marked opened.
                hideBanner();
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdLoaded", getArg()));
                // 1: loaded
                setPreLoadState(1);
                if (closed) {
                    closed = false;
                    ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                }
            }

            @Override
            public void onAdClosed() {
                // The advertising view is closed.
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClosed", getArg()));
                closed = true;
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // Starts loading a new banner once the current one has been closed.
                preLoadAdv();
            }
        });
        preLoadAdv();
        preLoadAdv();
    }

    private void hideBanner() {
        // Only hides the container and leaves the opened flag unchanged. closeAdv clears that flag
        // separately.
        if (bannerContainer != null && isOpened()) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the container exists. It does whenever isInit is true, the only case in which
     * showAdv calls this method.
     */
    private void showBanner() {
        bannerContainer.setVisibility(View.VISIBLE);
        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", null, getShowData());
    }

    private void removeBanner() {
        final Activity activity = NorroViaManager.getGameActivity();
        // Does nothing without a game activity. The fields are nulled, and isInit cleared so the
        // next initAdv builds the views again, on the UI thread; for a moment showAdv may still
        // see the old views.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(bannerContainer);
                    }
                    bannerContainer = null;
                }
                bannerView = null;
                isInit = false;
            }
        });
    }

    @Override
    protected void loadAdv() {
        // Hides the container before every load, so a newly loaded banner stays out of sight until
        // showAdv shows it.
        bannerContainer.setVisibility(View.GONE);
        bannerView.loadAd();
    }

    @Override
    public void receiveInitState(boolean isInit) {
        // Stores the state on every call, but builds the views only when the state is true.
        initState = isInit;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void receiveSetVersion() {
        // Retries initAdv. If the views are already built, the isInit guard makes this a no-op.
        initAdv();
    }

    @Override
    public void showAdv(final JsonObject showAdvObj) {
        if (!isInit) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(showAdvObj, "adv not init");
            return;
        }
        // 2: still loading
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "adv is loading");
            advSkip(showAdvObj, "adv is loading");
            return;
        }
        // 3: load failed
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", onLoadFailMsg);
            advSkip(showAdvObj, onLoadFailMsg);
            return;
        }
        // The show data is stored before showBanner so that the later show and close lifecycle
        // calls carry it.
        setShowData(showAdvObj);
        clicked = false;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        showBanner();
    }

    @Override
    public void closeAdv(JsonValue closeAdvObj) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        hideBanner();
        // Clears the opened flag after hideBanner, because hideBanner checks that flag before
        // hiding.
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        // Always responds with code 1, whether or not a banner was actually showing.
        ULAdvManager.responseCloseAdvResult(closeAdvObj, 1, "关闭广告");
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Tearing down the views clears isInit, so a later init builds them again.
        removeBanner();
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfoObj) {
        return null;
    }

    @Override
    public String onJsonAPI(String jsonApi) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCall) {
        return null;
    }

    @Override
    protected void receiveMainActivityCreate() {

    }
}
