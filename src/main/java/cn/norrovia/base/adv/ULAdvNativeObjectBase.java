package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A native ad object: the game shows its data itself, and reports its clicks and closes through
 * ULAdvManager.clickNativeAdv and closeNativeAdv.
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean nativeShowState = false;
    private JsonObject nativeData;

    /**
     * Arg, type and key are fixed for the life of the object.
     */
    public ULAdvNativeObjectBase(String arg, String advType, String advKey) {
        super(arg, advType, advKey);
    }

    /**
     * Reached through ULAdvManager.closeNativeAdv with the game's request as sent.
     */
    protected abstract void closeNativeAdv(JsonValue request);

    /**
     * Reached through ULAdvManager.clickNativeAdv with the game's request as sent.
     */
    protected abstract void clickNativeAdv(JsonValue request);

    public void setNativeShowState(boolean nativeShowState) {
        this.nativeShowState = nativeShowState;
    }

    public void setNativeData(JsonObject nativeData) {
        this.nativeData = nativeData;
    }
}
