package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * Native inter ad slot: its key is "ULAdvHuaweiNativeInter_<param>", as ULAdvHuawei looks it up.
 */
public class ULAdvHuaweiNativeInter extends ULAdvHuaweiNativeBase {
    public ULAdvHuaweiNativeInter(String param) {
        // For example param "ad01" gives key "ULAdvHuaweiNativeInter_ad01"; renaming the class
        // changes the key.
        super(param, ULAdvManager.typeExp.nativeInter.name(), String.format("%s%s%s", ULAdvHuaweiNativeInter.class.getSimpleName(), "_", param));
    }
}
