package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

/**
 * Native embed ad slot: its key is "ULAdvHuaweiNativeEmbed_<param>", as ULAdvHuawei looks it up.
 */
public class ULAdvHuaweiNativeEmbed extends ULAdvHuaweiNativeBase {
    public ULAdvHuaweiNativeEmbed(String param) {
        // For example param "ad01" gives key "ULAdvHuaweiNativeEmbed_ad01"; renaming the class
        // changes the key.
        super(param, ULAdvManager.typeExp.nativeEmbed.name(), String.format("%s%s%s", ULAdvHuaweiNativeEmbed.class.getSimpleName(), "_", param));
    }
}
