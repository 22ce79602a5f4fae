/*
 * Configures the ad check panel for ULAdvHuawei. It supplies the panel's tag, the main class name,
 * the callback event name, a description and the show-event key, and registers seven Chinese type
 * labels with the ad type code each one maps to.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvHuawei;

import java.util.HashMap;

public class MCULAdvHuawei extends MCULAdvBase {

    @Override
    public String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    public void initData() {
        // Each label in this array has an entry in typeMap that pairs it with its code. For
        // example, 插屏 maps to Inter and 原生嵌入 maps to NativeEmbed.
        String[] typeNames = {"默认", "插屏", "视频", "横幅", "原生插屏", "原生横幅", "原生嵌入"};
        HashMap<String, String> typeMap = new HashMap<>();
        typeMap.put("默认", "default");
        typeMap.put("插屏", "Inter");
        typeMap.put("视频", "Video");
        typeMap.put("横幅", "Banner");
        typeMap.put("原生插屏", "NativeInter");
        typeMap.put("原生横幅", "NativeBanner");
        typeMap.put("原生嵌入", "NativeEmbed");
        initAdvTypeArray(typeNames);
        initAdvTypeMap(typeMap);
    }

    @Override
    public String getCallBackEventName() {
        // ULAdvHuaweiBanner sends its show failures to this same event name through
        // dispatchFailMsgToMc.
        return "eventShowHuaweiAdvCallBack";
    }

    @Override
    public String getModuleNameDesc() {
        return "华为广告";
    }

    @Override
    public String getShowAdvEventKey() {
        return "Huawei";
    }

    @Override
    public void updateUi() {

    }
}
