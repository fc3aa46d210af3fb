/*
 * Wraps EventBus.getDefault() in a process-wide instance. Registration is guarded, so a repeated
 * register or unregister for the same subscriber does nothing, and every post wraps the integer
 * code, plus optional data, in a new EventMessage.
 */
package com.belrozo.yuanpei.util.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event channel over the default greenrobot EventBus; every post carries one EventMessage.
 */
public class AppEventBus {
    private static final AppEventBus INSTANCE = new AppEventBus();
    private final EventBus bus = EventBus.getDefault();

    public static AppEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public void post(int code) {
        bus.post(new EventMessage(code));
    }

    public void post(int code, Object data) {
        bus.post(new EventMessage(code, data));
    }
}
