/*
 * An immutable code and payload pair; the one-argument constructor leaves data null, so a
 * subscriber must check it before casting.
 */
package com.belrozo.yuanpei.util.event;

/**
 * One AppEventBus event: a code and optional data (an Integer position for the favourite codes).
 */
public class EventMessage {
    private final int code;
    private final Object data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
