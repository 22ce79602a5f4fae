/*
 * Acts as the main module for the Huawei ad objects. On init it registers one show-event listener
 * per ad type, creates a new native manager, turns on HiAd SDK debug logging, records the step,
 * and passes an init state of true to every ad object registered under this class name. Each
 * listener turns the event's param into an ad key, looks up the matching ad object, and forwards
 * the show request to it.
 */
package cn.norrovia.module.sdk;

import android.util.Log;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.huawei.openalliance.ad.inter.HiAd;

import java.util.ArrayList;

public class ULAdvHuawei extends ULAdvBase {
    private static final String TAG = ULAdvHuawei.class.getSimpleName();
    public static final String NORMAL_ADVERTISER = "ULHuaweiAdv";
    public static final String NATIVE_ADVERTISER = "ULHuaweiNativeAdv";

    /**
     * Static and replaced with a new instance on every onInitModule call. getNativeManager returns
     * null until the first init.
     */
    private static ULAdvNativeManager nativeManager;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule!");
        addListener();
        bindNativeManager();
        HiAd.getInstance(ULApplication.getMApplication()).initLog(true, Log.DEBUG);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onInitModule", "initLog"));
        // Init always reports true here: no path in this method reports a failure.
        notifyInitState(true);
    }

    private void bindNativeManager() {
        nativeManager = new ULAdvNativeManager();
    }

    public static ULAdvNativeManager getNativeManager() {
        return nativeManager;
    }


    @Override
    public void addListener() {
        String[] typeList = {"Inter", "Video", "Banner", "InterVideo", "NativeInter", "NativeBanner", "NativeEmbed"};
        for (String type : typeList) {
            // Builds each event name from its type; for example, Video gives
            // eventShowHuaweiVideoAdv.
            String eventShowHuaweiAdv = "eventShowHuawei" + type + "Adv";
            ULEventDispatcher.getInstance().addEventListener(eventShowHuaweiAdv, -1, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(final ULEvent event) {
                    event.stopImmediatePropagation();
                    JsonObject showAdvObj = (JsonObject) event.data;
                    String arg = ULTool.GetJsonVal(showAdvObj, "param", "");
                    // The key is the class name, the type, an underscore and the param. For
                    // example, type Banner with param "abc" gives ULAdvHuaweiBanner_abc, the same
                    // key ULAdvHuaweiBanner builds from its constructor argument. A missing param
                    // leaves the key ending in "_".
                    String advKey = ULAdvHuawei.class.getSimpleName() + type + "_" + arg;
                    final ULAdvObjectBase advObjectBase = ULAdvManager.getAdvObjectByAdvKey(advKey);
                    // When no object is registered under the key, the user gets a toast and the
                    // request is dropped without any callback.
                    if (advObjectBase == null) {
                        ULTool.showToast(NorroViaManager.getGameActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用");
                        return;
                    }
                    advObjectBase.showAdv(showAdvObj);
                }
            });

        }
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject resultChannelInfo) {
        return null;
    }

    @Override
    public void notifyInitState(boolean isInit) {
        // Looks up the ad objects listed under this class's simple name. If none are registered,
        // nothing is notified.
        ArrayList<ULAdvObjectBase> advList = ULAdvManager.mainName_2_advObjectList.get(ULAdvHuawei.class.getSimpleName());
        if (advList == null) {
            return;
        }
        for (ULAdvObjectBase advObject : advList) {
            advObject.receiveMainClassInitState(isInit);
        }
    }

    @Override
    public String onJsonAPI(String jsonAPI) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCall) {
        return null;
    }
}
