/*
 * Shows a native ad as a splash screen on the splash activity. initAdv registers, once per slot
 * key, a provider in the shared native manager that creates ULAdvHuaweiNativeItem loaders. showAdv
 * checks the splash activity, the init state and privacy consent, then starts a 3-second timeout
 * and requests an item. Whichever of the load result or the timeout reaches the main thread first
 * while the timer is non-null wins; later arrivals do nothing. On success, showSplashView fills a
 * portrait or landscape layout, reports the show and runs a 5-second countdown. The countdown ends
 * by letting the splash activity jump on; a tap on the skip text also ends it, after a 200 ms
 * delay.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.huawei.openalliance.ad.inter.data.INativeAd;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 华为原生开屏广告
 *
 */

public class ULAdvHuaweiNativeSplash extends ULAdvHuaweiNativeBase {
    private final static String TAG = "ULAdvHuaweiNativeSplash";

    public ULAdvHuaweiNativeSplash(String param) {
        // The third argument is the class name, an underscore and the param; for param "abc" it is
        // "ULAdvHuaweiNativeSplash_abc".
        super(param, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvHuaweiNativeSplash.class.getSimpleName(), "_", param));
    }


    /**
     * Set in initAdv. showAdv uses it, so receiveInitState(true) must have run before a show.
     */
    private ULAdvNativeManager nativeManager;

    @Override
    public void receiveInitState(boolean state) {
        // The state is kept even when false, so showAdv can report a skip later.
        initState=state;
        if(state) {

            initAdv();
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void initAdv() {

        setPreLoadState(1);
        nativeManager=ULAdvHuawei.getNativeManager();
        // Binds the provider only when none exists for this key, so repeated initialisation does
        // not register a second one.
        if(nativeManager.getProviderByParam(getArg())==null) {
            //没有广告需要注册
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {

                @Override
                public ULAdvINativeObjectItem getItem(final Activity activity, String param, final ULAdvINativeItemCallBack callBack) {
                    return new ULAdvHuaweiNativeItem(activity,param, callBack);
                }
            });

        }
    }

    /**
     * Non-null exactly while a load result or timeout is still awaited. The callbacks use it as
     * the "still undecided" flag.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;
    @Override
    public void showAdv(final JsonObject showData) {
        // A missing splash activity only logs and returns. The other two checks also report a skip
        // with showData.
        if(ULSplashActivity.splashActivity==null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }else if(!initState){
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }else if(!ULSharedInfo.getInstance().getBoolean(ULSplashActivity.splashActivity,
                ULAdvHuaweiSplash.UL_PRIVACY_POLICY_SP_NAME,"isAgreePrivacyPolicy",false)){
            ULLog.i(TAG,"用户未同意隐私政策，不展示广告");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "用户未同意隐私政策，不展示广告",showData);
            return;
        }
        // The timer starts before the request, so a request that never answers still ends in a
        // skip after 3000 ms.
        startSplashRequestTimer(showData);

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv",getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject showData, String param, ULAdvNativeResponseDataItem responseDataItem) {
                ULLog.i(TAG,"onLoadSuccess:"+param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onLoadSuccess",getArg()));

                // Returning here leaves the timer running. If the splash activity is gone, the
                // timeout later reports the skip.
                if(ULSplashActivity.splashActivity==null) {
                    return;
                }
                // A null timer means the timeout already reported a skip, so a late ad is dropped
                // and not shown.
                if (splashRequestTimer != null) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    stopTimer();
                    setOpened(true);
                    showSplashView(ULSplashActivity.splashActivity,responseDataItem,showData);
                }
            }

            @Override
            public void onLoadFailed(JsonObject showData, String param, String errMsg) {
                ULLog.e(TAG,"onLoadFailed:"+errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv","onLoadFailed",getArg(),errMsg));

                if(ULSplashActivity.splashActivity==null) {
                    return;
                }
                if (splashRequestTimer != null) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");

                    stopTimer();
                    // The load error message becomes the skip reason.
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errMsg,showData);
                }
            }
        });
    }
    private void startSplashRequestTimer(final JsonObject showData) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            // Runs on the Timer thread. The check and stopTimer run on the main thread, as in the
            // load callbacks, so only one of show or skip happens; a later load callback sees a
            // null timer and does nothing. The skip needs no splash activity.
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                cancel();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (splashRequestTimer != null) {
                            stopTimer();
                            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "request time is too lang", showData);
                        }
                    }
                });
            }
        };
        // Fires once at 3000 ms. The 1 ms period never repeats because the task cancels itself on
        // the first run.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }
    /**
     * Both references are nulled after cancelling, and that null is what later callbacks test.
     * Callers check that the timer is non-null first, because the first line dereferences it.
     */
    private void stopTimer() {
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer=null;
        timerTask=null;
    }
    /**
     * Shared with the countdown ticks, which update its text on the main thread.
     */
    private TextView textView;
    /**
     * Countdown seconds; each showing starts again from 5.
     */
    private int countdownSeconds=5;

    private void showSplashView(Activity activity,final ULAdvNativeResponseDataItem responseDataItem,final JsonObject showData){
        // The response holds an INativeAd because ULAdvHuaweiNativeItem builds it with one.
        final INativeAd nativeAd = (INativeAd)responseDataItem.getResponse();
        LayoutInflater layoutInflater=LayoutInflater.from(activity);

        RelativeLayout.LayoutParams contentParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // A merged-config screen_orientation of "landscape" picks the landscape layout. Any other
        // value, including a missing one, picks portrait.
        View view = layoutInflater.inflate(CPResourceUtil.getLayoutId(activity, "landscape".equals(ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(),"screen_orientation",""))
                ?"ul_huawei_native_splash_layout_landscape":"ul_huawei_native_splash_layout_portrait"),null);
        activity.addContentView(view,contentParams);

        textView=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_time_text"));
        textView.setText("5s");
        // Reset here as well as on expiry, so a new showing always counts 5, 4, 3, 2, 1, 0.
        countdownSeconds=5;
        scheduleCountdownTick();
        TextView skipText=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending tick keeps the countdown from also dismissing after a
                // skip tap.
                ScheduledManager.getInstance().cancel("setTimeName");
                onNativeSplashAdDismissedDelay();
            }
        });

        RelativeLayout contentLayout=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);
        ImageView iconImg=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_logo_image"));
        // Glide loads the image URL from getUrl into the logo view asynchronously.
        Glide.with(activity)
                .load(getUrl(nativeAd))
                .into(iconImg);

        TextView titleTxt=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_title"));
        titleTxt.setText(getTitle(nativeAd));
        TextView descTxt=activity.findViewById(CPResourceUtil.getId(activity,"ul_native_desc"));
        descTxt.setText(getDesc(nativeAd));
        String sourceLabel = nativeAd.getLabel();// 广告来源
        final TextView adSource = activity.findViewById(CPResourceUtil.getId(activity,"ul_native_ad_source"));
        // The source label is shown only when non-empty; otherwise the view keeps its visibility
        // from the layout.
        if (sourceLabel != null && !"".equals(sourceLabel)) {
            adSource.setText(sourceLabel);
            adSource.setVisibility(View.VISIBLE);
        }
        ULSplashActivity.setSplashShown(true);
        // 注册、上报原生广告展示
        final JsonObject adInfo = new JsonObject();
        adInfo.set("title",getTitle(nativeAd));
        adInfo.set("desc",getDesc(nativeAd));
        adInfo.set("url",getUrl(nativeAd));
        // adInfo goes to the click report and to whichever show report runs below.
        adInfo.set("targetTitle",getTargetTitle());
        adInfo.set("adSource",getAdSource(nativeAd));

        // A tap anywhere on the inflated view forwards the click to the response item and reports
        // it twice: as a click result and as a life-cycle click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseDataItem.onClick();
                ULAdvManager.responseClickNativeAdvResult(showData, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", adInfo, showData);
            }
        });
        // With isModuleCheck true, the result goes out as an event carrying adInfo as text instead
        // of the normal show reports.
        boolean isModuleCheck = ULTool.GetJsonValBoolean(showData, "isModuleCheck", false);
        if(isModuleCheck){
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", adInfo.toString());
        }else{
            ULAdvManager.responseOpenNativeAdvResult(showData, getAdvType(), 1, "加载原生广告数据成功", adInfo);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", adInfo, showData);
        }
    }
    /**
     * Each tick is a one-shot trigger named "setTimeName", 1 s ahead. Cancelling that name first
     * keeps at most one tick pending. From 5, five ticks show 4s to 0s, so dismissal comes about 5
     * s after the view appears.
     */
    private void scheduleCountdownTick() {
        ScheduledManager.getInstance().cancel("setTimeName");
        SimpleTrigger trigger=new SimpleTrigger("setTimeName",new Date(System.currentTimeMillis()+1000), new Job(){
            //任务
            @Override
            public void execute(Trigger trigger){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        textView.setText(countdownSeconds+"s");
                        if(countdownSeconds>0) {
                            scheduleCountdownTick();
                        }else {
                            countdownSeconds=5;
                            // If the splash activity is paused when the count reaches zero, no
                            // dismissal comes from here; the count is already back at 5.
                            if(!ULSplashActivity.isPaused()) {
                                onNativeSplashAdDismissed();
                            }
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    public void onNativeSplashAdDismissed() {
        // Passes true to the splash activity's jump check. Both the countdown end and the delayed
        // skip end here.
        ULSplashActivity.calcCanJump(true);
    }
    /**
     * Cancelling the same-named trigger first means repeated skip taps leave only one pending
     * dismissal, 200 ms after the last tap.
     */
    private void onNativeSplashAdDismissedDelay() {
        setOpened(false);
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger trigger=new SimpleTrigger("onNativeSplashAdDismissedDelay",new Date(System.currentTimeMillis()+200L), new Job(){
            //任务
            @Override
            public void execute(Trigger trigger){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });

            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    @Override
    public void onDisposeModule() {

    }

}
