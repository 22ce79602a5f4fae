package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

/**
 * A native item's answer to one request (gameJson is that request).
 */
public interface ULAdvINativeItemCallBack {
    /**
     * gameJson must be the same instance given to load. ULAdvNativeManager finds the request's
     * callback by identity.
     */
    void onGetItemSuccessed(JsonObject gameJson, ULAdvNativeResponseDataItem item, String param);

    void onGetItemFailed(JsonObject gameJson, String param, String msg);
}
