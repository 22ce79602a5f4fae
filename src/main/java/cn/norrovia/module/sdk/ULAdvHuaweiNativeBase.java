/*
 * Serves Huawei native ads by asking the shared native manager from ULAdvHuawei for data on each
 * show, rather than preloading. Initialisation registers, once per ad id, a provider that builds
 * ULAdvHuaweiNativeItem objects. A successful fetch becomes a JSON summary of title, description,
 * image URL, button text and source, with defaults for blank fields. That summary is reported as
 * shown and then closed straight away, and returned to the caller. Click and close requests carry
 * an advId that finds the bound response. tagMap holds the tag each advId was shown with, so a
 * later click can recover it.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;

import java.util.HashMap;
import java.util.List;

public class ULAdvHuaweiNativeBase extends ULAdvNativeObjectBase {

    private static final String TAG = "ULAdvHuaweiNativeBase";

    private static final String DEFAULT_TITLE = "广告";
    private static final String DEFAULT_DESC = "哇!这个实在太棒啦!";
    private static final String DEFAULT_TARGET_TITLE = "查看广告";
    private ULAdvNativeManager nativeManager;
    /**
     * Filled in showAdv with advId to tag, and read in clickNativeAdv when a click arrives without
     * a tag.
     */
    private HashMap<String, String> tagMap = new HashMap<>();

    public ULAdvHuaweiNativeBase(String id, String advType, String advKey) {
        super(id, advType, advKey);
        setStatisticsAdvertiser(ULAdvHuawei.NATIVE_ADVERTISER);
    }

    @Override
    protected void closeNativeAdv(JsonValue jsonValue) {
        setNativeShowState(false);
        setOpened(false);
        // jsonValue must be a JSON object; a missing advId becomes "".
        JsonObject jsonObject = jsonValue.asObject();
        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        JsonObject eventData = new JsonObject();
        // With no response bound to advId, the close is still reported, with an empty title.
        if (responseDataItem == null) {
            eventData.set("title", "");
        } else {
            INativeAd response = (INativeAd) responseDataItem.getResponse();
            eventData.set("title", getTitle(response));
        }
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), eventData, getShowData());

    }

    @Override
    protected void clickNativeAdv(JsonValue jsonValue) {
        JsonObject jsonObject = jsonValue.asObject();
        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        String tag = ULTool.GetJsonVal(jsonObject, "tag", "");
        // The tag is restored only when the caller sent none and advId is an integer. For example,
        // advId "7", earlier shown with tag "home", gets "home"; an advId never shown gets "".
        if ("".equals(tag) && ULTool.isInteger(advId)) {
            jsonObject.add("tag", tagMap.get(advId) != null ? tagMap.get(advId) : "");
        }
        ULAdvNativeResponseDataItem responseDataItem = nativeManager.pollBindResponse(advId);
        // A click whose advId has no bound response is dropped without a report.
        if (responseDataItem != null) {
            responseDataItem.onClick();
            INativeAd response = (INativeAd) responseDataItem.getResponse();
            JsonObject eventData = new JsonObject().set("title", getTitle(response));
            ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", eventData, jsonObject);
            // After the click is reported, the response is unbound and the item in use for this
            // advId is released.
            nativeManager.unBindResponseAll(responseDataItem);
            nativeManager.pollUsingItem(advId);
        }
    }

    /**
     * Empty because data is fetched on demand through the native manager in showAdv.
     */
    @Override
    protected void loadAdv() {

    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }
        if (!initState) return;
        if (isInit) return;
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getAdvType(), getArg()));
        // The state is set to loaded at once, since there is no preload and showAdv checks only
        // isInit.
        setPreLoadState(1);
        nativeManager = ULAdvHuawei.getNativeManager();
        ULAdvINativeItemProvider provider = nativeManager.getProviderByParam(getArg());
        // Registers the provider only if none exists for this id, so objects sharing an id reuse
        // the first one.
        if (provider == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String id, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvHuaweiNativeItem(activity, id, callBack);
                }
            });
        }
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
        // nativeManager is set only by initAdv, so disposal does nothing before initialisation.
        if (nativeManager != null) {
            ULAdvINativeObjectItem objectItem = nativeManager.getObjectItemByParam(getArg());
            if (objectItem != null) {
                objectItem.onDispose();
            }
        }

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
        if (!isInit) {
            String msg = "初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", msg);
            advSkip(jsonObject, msg);
            return;
        }
        String advId = ULTool.GetJsonVal(jsonObject, "advId", "");
        String tag = ULTool.GetJsonVal(jsonObject, "tag", "");
        // The tag is stored before the fetch, so a click can recover it even if the fetch later
        // fails.
        tagMap.put(advId, tag);
        setShowData(jsonObject);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getAdvType(), getArg()));
        Activity activity = NorroViaManager.getGameActivity();
        nativeManager.getAdvItem(activity, getArg(), jsonObject, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject data, String arg, ULAdvNativeResponseDataItem response) {
                ULLog.i(TAG, "onLoadSuccess:" + arg);

                // 记录原生广告数据获取成功
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getAdvType(), arg));

                // Getting the data counts as the show. Opened is set true for the show report and
                // false again before the close report that follows at once.
                setOpened(true);
                setNativeShowState(true);
                INativeAd nativeAd = (INativeAd) response.getResponse();

                JsonObject eventData = new JsonObject();
                eventData.set("title", getTitle(nativeAd));
                eventData.set("desc", getDesc(nativeAd));
                eventData.set("url", getUrl(nativeAd));
                eventData.set("targetTitle", getTargetTitle());
                eventData.set("adSource", getAdSource(nativeAd));
                setNativeData(eventData);
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", eventData, data);

                // 取到数据就是展示成功了
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), eventData, data);
                // A module check gets the summary through the event dispatch. Otherwise the caller
                // gets result code 1 with the summary.
                if (ULTool.GetJsonValBoolean(data, "isModuleCheck", false)) {
                    dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", eventData.toString());
                } else {
                    ULAdvManager.responseOpenNativeAdvResult(data, getAdvType(), 1, "加载原生广告数据成功", eventData);
                }

            }

            @Override
            public void onLoadFailed(JsonObject data, String arg, String msg) {
                ULLog.e(TAG, "onLoadFailed: param = " + arg + "; errMsg = " + msg);

                // 记录原生广告数据获取失败
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getAdvType(), arg, msg));

                // A failed fetch is reported as a skip, without changing opened or the native show
                // state.
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), msg, data);

            }
        });
    }

    @Override
    public void receiveInitState(boolean initState) {
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {

    }

    // 获取图片地址
    protected String getUrl(INativeAd nativeAd) {
        ImageInfo icon = nativeAd.getIcon();
        List<ImageInfo> imageInfos = nativeAd.getImageInfos();
        // Only the first image is used, and a null or empty list gives none.
        ImageInfo image = imageInfos != null && !imageInfos.isEmpty() ? imageInfos.get(0) : null;

        // The icon is preferred over the first image; with neither, the URL is "".
        if (icon != null) {
            return icon.getUrl();
        } else if (image != null) {
            return image.getUrl();
        }

        return "";
    }

    // 获取标题
    protected String getTitle(INativeAd nativeAd) {
        String title = nativeAd.getTitle();
        // Null and empty titles both fall back to the default; for example, "" returns
        // DEFAULT_TITLE.
        if (title == null || "".equals(title)) {
            return DEFAULT_TITLE;
        }
        return title;
    }

    // 获取描述
    protected String getDesc(INativeAd nativeAd) {
        String desc = nativeAd.getDescription();
        if (desc == null || "".equals(desc)) {
            return DEFAULT_DESC;
        }
        return desc;
    }

    // 获取按钮文案
    protected String getTargetTitle() {
        // Fixed text; the ad data is not read.
        return DEFAULT_TARGET_TITLE;
    }

    // 获取广告来源
    protected String getAdSource(INativeAd nativeAd) {
        String adSource = nativeAd.getLabel();
        // Only null becomes "", while an empty label is returned unchanged.
        if (adSource == null) {
            return "";
        }
        return adSource;
    }
}
