package cn.norrovia.events;

/**
 * One dispatched event: its data, and whether a listener stopped it.
 */
public class ULEvent {
    /**
     * One instance goes to every listener, so a change to data is seen by later listeners.
     */
    public Object data;
    /**
     * Once set, listeners after the current one are not called.
     */
    boolean stopped = false;

    ULEvent(Object data) {
        this.data = data;
    }

    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
