/*
 * Checks rules of the ad framework without a real ad network. It covers the preload and reload
 * rules of ULAdvObjectBase through a subclass that only counts loads, the timeout in ULAdvTimeOut,
 * ordering and stopping in ULEventDispatcher, and how ULAdvNativeManager routes native answers
 * back to the request that asked. Delayed work is driven by idleFor, so it runs only as far as the
 * test moves the clock.
 */
package cn.norrovia.base.adv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import cn.norrovia.AppTestBase;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FrameworkRulesTest extends AppTestBase {

    /** An ad object that only counts its loads. */
    static class CountingAdv extends ULAdvObjectBase {
        /**
         * Counts the calls that reach loadAdv; the reload test reads it after each step to see
         * whether a load really happened.
         */
        int loads = 0;

        CountingAdv() {
            super("p", "inter", "CountingAdv_p");
        }

        @Override
        protected void loadAdv() {
            loads++;
        }

        /**
         * Only loadAdv does anything; every other override is empty, so what the tests observe
         * comes from the base class's own logic.
         */
        public String getMainClassName() { return "Counting"; }
        protected void initAdv() { }
        public void receiveInitState(boolean isInit) { }
        protected void receiveSetVersion() { }
        protected void receiveMainActivityCreate() { }
        public void showAdv(JsonObject showData) { }
        public void closeAdv(JsonValue closeData) { }
        public void onInitModule() { }
        public void onDisposeModule() { }
        public JsonObject onResultChannelInfo(JsonObject channelInfo) { return null; }
        public String onJsonAPI(String jsonApi) { return null; }
        public String onJsonRpcCall(String jsonRpcCall) { return null; }
    }

    @Test
    public void preLoadLoadsOnEveryCallAndReloadStopsAfterRepeatedFailures() {
        CountingAdv adv = new CountingAdv();
        ULAdvManager.addAdvObject(adv);
        // Each preLoadAdv call reaches loadAdv, even while an earlier load has not been answered,
        // so two calls count two loads.
        adv.preLoadAdv();
        adv.preLoadAdv();
        assertEquals(2, adv.loads);
        // A failure reported by key sets that object's preload state to 3, the state that
        // reLoadAdv starts from below.
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(adv.getAdvKey(), "code=1");
        assertEquals(3, adv.getPreLoadState());

        adv.reLoadAdv();
        // The reload waits for the delay: one millisecond short of RELOAD_DELAY_MS the count is
        // still 2, and it becomes 3 exactly at the delay.
        idleFor(ULAdvObjectBase.RELOAD_DELAY_MS - 1);
        assertEquals(2, adv.loads);
        idleFor(1);
        assertEquals(3, adv.loads);

        // After MAX_RELOAD_FAIL_COUNT recorded failures, reloads are blocked: the state is set
        // back to 3, yet after a full delay the count stays at 3.
        for (int i = 0; i < ULAdvObjectBase.MAX_RELOAD_FAIL_COUNT; i++) {
            ULAdvManager.addAdvFailCount(adv.getAdvKey());
        }
        adv.setPreLoadState(3);
        adv.reLoadAdv();
        idleFor(ULAdvObjectBase.RELOAD_DELAY_MS);
        assertEquals(3, adv.loads);
        // A success reported for the key lifts that block, so the next reload loads again and the
        // count becomes 4.
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(adv.getAdvKey());
        adv.reLoadAdv();
        idleFor(ULAdvObjectBase.RELOAD_DELAY_MS);
        assertEquals(4, adv.loads);
    }

    @Test
    public void timeOutFiresOnceUnlessDestroyedAndZeroSetsNone() {
        int[] fired = {0};
        ULAdvTimeOut timeOut = new ULAdvTimeOut(2, () -> fired[0]++);
        // Tasks a and b are created and b is destroyed, so only a is left to fire.
        timeOut.createTimeOutTask("a");
        timeOut.createTimeOutTask("b");
        timeOut.destroyTimeOutTask("b");
        // With a timeout of 2, nothing fires within 1999 ms, and ten seconds later exactly one
        // call has come, so a fires once and does not repeat.
        idleFor(1999);
        assertEquals(0, fired[0]);
        idleFor(10000);
        assertEquals(1, fired[0]);
        // A timeout of 0 sets no task: ten more seconds leave the count at 1.
        new ULAdvTimeOut(0, () -> fired[0]++).createTimeOutTask("c");
        idleFor(10000);
        assertEquals(1, fired[0]);
    }

    @Test
    public void dispatcherCallsByPriorityUntilOneStops() {
        List<String> called = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // Listeners are added out of order, but dispatch runs by priority from high to low, with
        // ties in the order they were added: 5a, 5b, 0, -1.
        dispatcher.addEventListener("e", 0, e -> called.add("0"));
        dispatcher.addEventListener("e", 5, e -> called.add("5a"));
        dispatcher.addEventListener("e", -1, e -> called.add("-1"));
        // e.data carries the second argument of dispatchEventWith, so this listener records 5b:x.
        dispatcher.addEventListener("e", 5, e -> called.add("5b:" + e.data));
        dispatcher.dispatchEventWith("e", "x");
        assertEquals(asList("5a", "5b:x", "0", "-1"), called);
        // A priority 1 listener that stops immediate propagation runs after both priority 5
        // listeners and before 0, so 0 and -1 never run for "y".
        dispatcher.addEventListener("e", 1, e -> e.stopImmediatePropagation());
        called.clear();
        dispatcher.dispatchEventWith("e", "y");
        assertEquals(asList("5a", "5b:y"), called);
    }

    @Test
    public void nativeManagerAnswersEachRequestsOwnCallbackAndBindsByAdvId() {
        ULAdvNativeManager manager = new ULAdvNativeManager();
        List<String> answers = new ArrayList<>();
        ULAdvNativeManager.ULAdvINativeCallBack callBack = new ULAdvNativeManager.ULAdvINativeCallBack() {
            public void onLoadSuccess(JsonObject data, String arg, ULAdvNativeResponseDataItem response) {
                answers.add("ok " + data.getString("advId", ""));
            }

            public void onLoadFailed(JsonObject data, String arg, String msg) {
                answers.add("fail " + data.getString("advId", "") + " " + msg);
            }
        };
        JsonObject first = new JsonObject().add("advId", "1");
        // With no provider bound for "p", the request fails at once through its own callback, and
        // the message names the param.
        manager.getAdvItem(null, "p", first, callBack);
        assertEquals(asList("fail 1 no native provider for p"), answers);

        List<JsonObject> loaded = new ArrayList<>();
        ULAdvINativeItemCallBack[] itemCallBack = new ULAdvINativeItemCallBack[1];
        ULAdvINativeObjectItem item = new ULAdvINativeObjectItem() {
            public void load(JsonObject gameJson) { loaded.add(gameJson); }
            public void onDispose() { }
        };
        // The provider factory keeps the item callback the manager gives it, so the test can
        // answer loads later, as an ad network would.
        manager.bindNativeObjectItem("p", (activity, param, cb) -> {
            itemCallBack[0] = cb;
            return item;
        });
        JsonObject second = new JsonObject().add("advId", "2");
        // Both requests reach the same item's load, each with its own JSON and in the order sent,
        // and the item is then found by its param.
        manager.getAdvItem(null, "p", first, callBack);
        manager.getAdvItem(null, "p", second, callBack);
        assertEquals(asList(first, second), loaded);
        assertSame(item, manager.getObjectItemByParam("p"));

        ULAdvNativeResponseDataItem response = new ULAdvNativeResponseDataItem(null, "ad", null, null, null);
        // The answers come in reverse order, and each one reaches the request whose JSON it
        // carries: "ok 2" first, then "ok 1".
        itemCallBack[0].onGetItemSuccessed(second, response, "p");
        itemCallBack[0].onGetItemSuccessed(first, response, "p");
        assertEquals("ok 2", answers.get(1));
        assertEquals("ok 1", answers.get(2));
        // Each success binds the response under that request's advId; polling removes the binding,
        // so a second poll gives null.
        assertSame(response, manager.pollBindResponse("2"));
        assertNull(manager.pollBindResponse("2"));
        // unBindResponseAll drops every advId bound to that response, so advId 1, which was never
        // polled, is gone as well; the item in use for 1 is still held until it is polled once.
        manager.unBindResponseAll(response);
        assertNull(manager.pollBindResponse("1"));
        assertSame(item, manager.pollUsingItem("1"));
        assertNull(manager.pollUsingItem("1"));
    }
}
