/*
 * Declares the module hooks: NorroViaManager.start calls onInitModule on each created module, and
 * onGameActivityDestroy calls onDisposeModule on each.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * What every module and ad object answers to.
 */
public abstract class ULModuleBase {
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract JsonObject onResultChannelInfo(JsonObject channelInfo);

    public abstract String onJsonAPI(String jsonApi);

    public abstract String onJsonRpcCall(String jsonRpcCall);
}
