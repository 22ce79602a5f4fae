package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Event bus: listeners of a name are called by priority, highest first (equal priorities in the
 * order they were added), until one stops the event.
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();
    /**
     * Public: NorroViaManager.start clears it directly, without this lock.
     */
    public final HashMap<String, List<Listener>> eventsMap = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String name, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> listeners = eventsMap.get(name);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventsMap.put(name, listeners);
        }
        int index = 0;
        // >= places a new listener after all of equal priority. With [5, 0], adding 0 goes to
        // index 2 and adding 3 goes to index 1.
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, new Listener(priority, callBack));
    }

    /**
     * An unknown name returns at once and registers nothing.
     */
    public void dispatchEventWith(String name, Object data) {
        List<Listener> listeners;
        synchronized (this) {
            List<Listener> registered = eventsMap.get(name);
            if (registered == null) {
                return;
            }
            // A copy, so a listener may add or remove listeners while the event runs.
            listeners = new ArrayList<>(registered);
        }
        // One event object serves every listener of this dispatch.
        ULEvent event = new ULEvent(data);
        for (Listener listener : listeners) {
            // Called outside the lock, on the caller's thread, so a listener may register others
            // without blocking.
            listener.callBack.callEvent(event);
            if (event.stopped) {
                return;
            }
        }
    }

    public static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
