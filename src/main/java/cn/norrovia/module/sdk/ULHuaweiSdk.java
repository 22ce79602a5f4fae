/*
 * Pay module that listens for eventOpenHuaweiPay once it is initialised; the event data must be a
 * JsonObject. pay finds the payId in the config's pay info object and rejects an id that is
 * missing or not an object. Otherwise it calls HuaweiPayStandIn.pay with the game activity, the id
 * and the point's price. Every outcome goes to PayCallback, which logs the text and dispatches it.
 * The constructor stores the instance, so getInstance returns the last module created, or null
 * before one exists.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.stubs.HuaweiPayStandIn;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Huawei pay module: pays a pay point of the config's o_sdk_pay_huawei_pay_info on
 * eventOpenHuaweiPay and answers on eventOpenHuaweiPayCallBack with a String naming the pay point
 * and the result.
 */
public class ULHuaweiSdk extends ULModuleBase {
    private static final String TAG = "ULHuaweiSdk";
    public static final String PAY_INFO_KEY = "o_sdk_pay_huawei_pay_info";
    /**
     * Written in each constructor call, so it points to the newest instance.
     */
    private static ULHuaweiSdk instance;
    private final PayCallback payCallback = new PayCallback();

    public ULHuaweiSdk() {
        instance = this;
    }

    public static ULHuaweiSdk getInstance() {
        return instance;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    @Override
    public void onInitModule() {
        ULEventDispatcher.getInstance().addEventListener("eventOpenHuaweiPay", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Data that is not a JsonObject fails this cast inside the listener.
                pay((JsonObject) event.data);
            }
        });
    }

    private void pay(JsonObject payData) {
        // GetJsonVal gives a number as its JSON text, so a payId of 1001 sent as a number and one
        // sent as "1001" look up the same key.
        String payId = ULTool.GetJsonVal(payData, "payId", "");
        JsonObject payInfo = payCallback.getPayInfoObj(PAY_INFO_KEY);
        // payInfo is null when the config lacks the key or holds something other than an object
        // there.
        JsonValue point = payInfo == null ? null : payInfo.get(payId);
        // A missing point and a non-object point get the same answer, and the pay call is never
        // made for either.
        if (point == null || !point.isObject()) {
            payCallback.onPayResult(payId, "计费点不存在");
            return;
        }
        // The price is also read as text: a price of 6 is passed as "6".
        int code = HuaweiPayStandIn.pay(NorroViaManager.getGameActivity(), payId, ULTool.GetJsonVal(point.asObject(), "price", ""));
        // Only PAY_SUCCESS counts as success; any other code is put into the message.
        payCallback.onPayResult(payId, code == HuaweiPayStandIn.PAY_SUCCESS ? "支付成功" : "支付失败,code=" + code);
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    @Override
    public String onJsonAPI(String jsonApi) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCall) {
        return null;
    }

    /**
     * The pay points of the config and the answer to the game.
     */
    public static class PayCallback {
        public JsonObject getPayInfoObj(String key) {
            // The merged config is read again on each call, so a change to it counts from the next
            // payment on.
            JsonValue value = ULTool.getMergeJsonObjectByCopAndConfig().get(key);
            return value != null && value.isObject() ? value.asObject() : null;
        }

        /**
         * Example: payId p1 that fails with code 2 sends "计费点:p1,支付失败,code=2".
         */
        void onPayResult(String payId, String result) {
            String text = "计费点:" + payId + "," + result;
            ULLog.i(TAG, text);
            ULEventDispatcher.getInstance().dispatchEventWith("eventOpenHuaweiPayCallBack", text);
        }
    }
}
