/*
 * Caches one native item per slot param, created on the first request by the provider bound to
 * that param, and routes each item's answers back to the caller that asked. All items share the
 * single itemCallBack. It matches an answer to its caller by the identity of the request
 * JsonObject and, on success, binds the response and the serving item to the request's advId. A
 * later click or close polls those bindings out, and unBindResponseAll drops a response from every
 * advId at once.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * Native ads by slot param: each param's provider makes its item once; each request is answered
 * through its own callback, and a loaded response is bound to the request's advId until the game
 * clicks or closes it.
 */
public class ULAdvNativeManager {
    private final HashMap<String, ULAdvINativeItemProvider> param_2_provider = new HashMap<>();
    private final HashMap<String, ULAdvINativeObjectItem> param_2_item = new HashMap<>();
    private final HashMap<String, ULAdvNativeResponseDataItem> advId_2_response = new HashMap<>();
    private final HashMap<String, ULAdvINativeObjectItem> advId_2_usingItem = new HashMap<>();
    /**
     * Keyed by object identity, not JSON equality, so two requests with equal content keep
     * separate callbacks. An item must therefore answer with the very JsonObject it was given to
     * load.
     */
    private final IdentityHashMap<JsonObject, ULAdvINativeCallBack> request_2_callBack = new IdentityHashMap<>();

    public ULAdvINativeItemProvider getProviderByParam(String param) {
        return param_2_provider.get(param);
    }

    public void bindNativeObjectItem(String param, ULAdvINativeItemProvider provider) {
        param_2_provider.put(param, provider);
    }

    public ULAdvINativeObjectItem getObjectItemByParam(String param) {
        return param_2_item.get(param);
    }

    public void getAdvItem(Activity activity, String param, JsonObject request, ULAdvINativeCallBack callBack) {
        ULAdvINativeObjectItem item = param_2_item.get(param);
        if (item == null) {
            ULAdvINativeItemProvider provider = param_2_provider.get(param);
            // Without a provider the failure is answered synchronously and nothing is cached, so a
            // provider bound later is used on the next request.
            if (provider == null) {
                callBack.onLoadFailed(request, param, "no native provider for " + param);
                return;
            }
            item = provider.getItem(activity, param, itemCallBack);
            // The item is cached before its first load, so later requests for this param reuse it
            // and the provider is asked only once.
            param_2_item.put(param, item);
        }
        // Registered before load because an item may answer synchronously inside load, and the
        // answer must find its callback.
        request_2_callBack.put(request, callBack);
        item.load(request);
    }

    private final ULAdvINativeItemCallBack itemCallBack = new ULAdvINativeItemCallBack() {
        @Override
        public void onGetItemSuccessed(JsonObject gameJson, ULAdvNativeResponseDataItem item, String param) {
            // Requests without an advId all bind under the same default key.
            String advId = ULTool.GetJsonVal(gameJson, "advId", "");
            advId_2_response.put(advId, item);
            advId_2_usingItem.put(advId, param_2_item.get(param));
            // Removing the callback means each request is answered once. A second answer for the
            // same request still rebinds the advId but reaches no caller.
            ULAdvINativeCallBack callBack = request_2_callBack.remove(gameJson);
            if (callBack != null) {
                callBack.onLoadSuccess(gameJson, param, item);
            }
        }

        @Override
        public void onGetItemFailed(JsonObject gameJson, String param, String msg) {
            ULAdvINativeCallBack callBack = request_2_callBack.remove(gameJson);
            if (callBack != null) {
                callBack.onLoadFailed(gameJson, param, msg);
            }
        }
    };

    /** Takes the response bound to advId out, or null. */
    public ULAdvNativeResponseDataItem pollBindResponse(String advId) {
        return advId_2_response.remove(advId);
    }

    /** Unbinds the response from every advId it is bound to. */
    public void unBindResponseAll(ULAdvNativeResponseDataItem response) {
        // Compares by reference. Removing through the values iterator deletes those entries from
        // the map itself.
        Iterator<ULAdvNativeResponseDataItem> iterator = advId_2_response.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == response) {
                iterator.remove();
            }
        }
    }

    /** Takes out the item that served advId, or null. */
    public ULAdvINativeObjectItem pollUsingItem(String advId) {
        return advId_2_usingItem.remove(advId);
    }

    public static void reportNativeLoadRequest(String advertiser, String param) {
        report(advertiser, param, "nativeLoadRequest");
    }

    public static void reportNativeLoadRequestSuccess(String advertiser, String param) {
        report(advertiser, param, "nativeLoadRequestSuccess");
    }

    public static void reportNativeLoadRequestFailed(String advertiser, String param, String msg) {
        report(advertiser, param, "nativeLoadRequestFailed", msg);
    }

    /**
     * Lines read advertiser|param|step, and failures add the message as a fourth part.
     */
    private static void report(String... parts) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }

    public interface ULAdvINativeCallBack {
        void onLoadSuccess(JsonObject data, String arg, ULAdvNativeResponseDataItem response);

        void onLoadFailed(JsonObject data, String arg, String msg);
    }
}
