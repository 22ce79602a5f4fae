package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * Native banner ad slot: its key is "ULAdvHuaweiNativeBanner_<param>", as ULAdvHuawei looks it up.
 */
public class ULAdvHuaweiNativeBanner extends ULAdvHuaweiNativeBase {
    public ULAdvHuaweiNativeBanner(String param) {
        // For example param "ad01" gives key "ULAdvHuaweiNativeBanner_ad01"; renaming the class
        // changes the key.
        super(param, ULAdvManager.typeExp.nativeBanner.name(), String.format("%s%s%s", ULAdvHuaweiNativeBanner.class.getSimpleName(), "_", param));
    }
}
