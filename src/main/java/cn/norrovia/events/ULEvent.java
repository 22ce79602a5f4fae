package cn.norrovia.events;

/**
 * One dispatched event: its name, its data, and whether a listener stopped it.
 */
public class ULEvent {
    public final String type;
    public Object data;
    boolean stopped = false;

    ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
