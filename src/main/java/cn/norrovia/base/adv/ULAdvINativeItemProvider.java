package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * Makes the native item of a slot param, answering through the given callback.
 */
public interface ULAdvINativeItemProvider {
    /**
     * ULAdvNativeManager calls this once per param and keeps the item for later requests of that
     * param.
     */
    ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack);
}
