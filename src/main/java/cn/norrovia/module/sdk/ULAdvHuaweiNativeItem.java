/*
 * Serves native-ad load requests for one ad slot key one at a time, through a single
 * NativeAdLoader. load adds the caller's game JSON to a FIFO queue. handleAdItemQueue starts the
 * next entry only when no load is pending and the loader still exists; it stores that entry as
 * loadingAdDataItem. The listener built in the constructor reports the outcome to the native
 * manager and to the callback with that entry's JSON. It then clears the pending flag and moves to
 * the next entry. On success it attaches a PPSNativeView, holding a zero-size download button, to
 * a host activity and hands both to the callback.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvNativeViewMaker;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.views.AppDownloadButton;
import com.huawei.openalliance.ad.views.PPSNativeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * One instance exists per slot key and is created through the provider that the splash class
 * registers with the native manager.
 */
public class ULAdvHuaweiNativeItem implements ULAdvINativeObjectItem{
    // 广告位的key
    private String advParam;
    /**
     * Every load result for this loader arrives here, so the callbacks always refer to whichever
     * entry is currently in loadingAdDataItem.
     */
    private NativeAdListener nativeAdListener;
    private ULAdvINativeItemCallBack mCallBack;
    private NativeAdLoader nativeAdLoader;
    private static final String TAG = ULAdvHuaweiNativeItem.class.getSimpleName();

    /**
     * Entries wait here until the listener callback for the previous request arrives and calls
     * rehandleAdItemQueue.
     */
    private Queue<MyAdDataItem> loadAdRequestQueue = new LinkedList<>();
    // 加载广告请求中
    public boolean loadingAdItem = false;
    /**
     * Its game JSON is passed back in every success or failure callback. It changes only when a
     * new request starts.
     */
    public MyAdDataItem loadingAdDataItem = null;

    public ULAdvHuaweiNativeItem(Activity activity,String param, final ULAdvINativeItemCallBack callBack){
        advParam = param;
        mCallBack = callBack;
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> ads) {
                ULLog.i(TAG, "onAdsLoaded");
                // "no ad" is reported in two cases: an empty or null result map, or no list under
                // this slot key.
                if(ads==null||ads.isEmpty()){
                    ULAdvNativeManager.reportNativeLoadRequestFailed(ULAdvHuawei.NATIVE_ADVERTISER, advParam, "no ad");
                    callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param,"no ad");
                }else{

                    // Results are keyed by slot id. The loader was created with advParam as its
                    // only id.
                    List<INativeAd> adList = ads.get(advParam);
                    if(adList==null||adList.isEmpty()){
                        ULAdvNativeManager.reportNativeLoadRequestFailed(ULAdvHuawei.NATIVE_ADVERTISER, advParam, "no ad");
                        callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param,"no ad");
                    } else {

                        // Only the first ad is used. If it is null, invalid or expired, the
                        // request fails as "no ad".
                        INativeAd nativeAd=adList.get(0);
                        if (nativeAd!=null && nativeAd.isValid() && !nativeAd.isExpired()){
                            ULAdvNativeManager.reportNativeLoadRequestSuccess(ULAdvHuawei.NATIVE_ADVERTISER, advParam);
                            // Prefers the splash activity while it exists and falls back to the
                            // game activity otherwise.
                            Activity hostActivity = ULSplashActivity.splashActivity;
                            if (hostActivity == null) {
                                hostActivity = NorroViaManager.getGameActivity();
                            }
                            PPSNativeView nativeView = (PPSNativeView)ULAdvNativeViewMaker.getViewGroup(hostActivity, PPSNativeView.class);
                            ViewGroup.LayoutParams layoutParams = ULAdvNativeViewMaker.getViewGroupLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            AppDownloadButton appDownloadButton = new AppDownloadButton(hostActivity);
                            // The download button gets 0×0 layout params, so it takes no space. It
                            // is still registered below as the click target.
                            nativeView.addView(appDownloadButton, ULAdvNativeViewMaker.getViewGroupLayoutParams(0, 0));
                            hostActivity.addContentView(nativeView,layoutParams);
                            ULAdvNativeResponseDataItem responseDataItem = new ULAdvNativeResponseDataItem(hostActivity, nativeAd, nativeView, appDownloadButton, callBack);
                            // The callback gets the response item before the ad is registered with
                            // the view, so registration follows the success report.
                            callBack.onGetItemSuccessed(loadingAdDataItem.getGameJson(), responseDataItem, advParam);
                            nativeAd.setAutoDownloadApp(true);
                            List<View> clickViewList = new ArrayList<>();
                            clickViewList.add(appDownloadButton);
                            nativeView.register(nativeAd,clickViewList);
                            nativeView.register(appDownloadButton);
                            nativeView.setOnNativeAdClickListener(new PPSNativeView.OnNativeAdClickListener(){
                                @Override
                                public void onClick(View view){
                                    ULLog.i(TAG, "onClick");
                                }
                            });

                        } else {
                            ULAdvNativeManager.reportNativeLoadRequestFailed(ULAdvHuawei.NATIVE_ADVERTISER, advParam, "no ad");
                            callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param,"no ad");
                        }

                    }
                }

                // Runs after every branch of onAdsLoaded, so a "no ad" result still lets the queue
                // advance.
                rehandleAdItemQueue();
            }

            @Override
            public void onAdFailed(int errorCode) {
                String err = "code=" + errorCode;
                ULLog.e(TAG, "onAdFailed:"+err);
                ULAdvNativeManager.reportNativeLoadRequestFailed(ULAdvHuawei.NATIVE_ADVERTISER, advParam, err);
                callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param, err);
                rehandleAdItemQueue();
            }

        };

        // Enables user info on the ad SDK instance before the loader is built.
        HiAd.getInstance(activity).enableUserInfo(true);

        nativeAdLoader = new NativeAdLoader(activity, new String[]{advParam});
        // 设置广告加载回调监听器
        nativeAdLoader.setListener(nativeAdListener);
    }
    /**
     * Shared by both listener methods. Clearing the flag first lets handleAdItemQueue take the
     * next entry.
     */
    private void rehandleAdItemQueue() {
        loadingAdItem = false;
        handleAdItemQueue();
    }
    private void handleAdItemQueue() {
        // Prevents a second concurrent loadAds call while a result is still pending, and any call
        // after disposal, when the loader is null: requests then stay queued.
        if(loadingAdItem || nativeAdLoader == null) {
            return;
        }

        MyAdDataItem adDataItem = loadAdRequestQueue.poll();
        if(adDataItem != null) {
            // 开始请求广告
            loadingAdItem = true;
            loadingAdDataItem = adDataItem;

            ULAdvNativeManager.reportNativeLoadRequest(ULAdvHuawei.NATIVE_ADVERTISER, advParam);
            // The test flag comes from the merged config and defaults to false when the key is
            // absent.
            boolean adTest = ULTool.getMergeJsonConfigBoolean("b_sdk_adv_huawei_test", false);
            nativeAdLoader.loadAds(4, adTest);
        }
    }
    @Override
    public void onDispose() {
        // After disposal handleAdItemQueue starts no more requests.
        nativeAdLoader = null;
    }

    /**
     * Holds the game JSON of one queued request so that it can be returned with that request's
     * result.
     */
    class MyAdDataItem {
        private JsonObject gameJson = null;

        public MyAdDataItem(JsonObject json) {
            gameJson = json;
        }

        public JsonObject getGameJson() {
            return gameJson;
        }

        public void setGameJson(JsonObject gameJson) {
            this.gameJson = gameJson;
        }
    }
    @Override
    public void load(JsonObject gameJson){
        // For example, two quick load calls: the first starts a request, and the second stays
        // queued until the first result's rehandleAdItemQueue polls it.
        loadAdRequestQueue.offer(new MyAdDataItem(gameJson));
        handleAdItemQueue();
    }
}
