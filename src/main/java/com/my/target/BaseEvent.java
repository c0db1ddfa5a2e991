/*
 * Abstract base for events that store a fixed event name, given once in the constructor and
 * returned unchanged by getEvent().
 */
package com.my.target;

public abstract class BaseEvent implements Event {

    private final String event;

    public BaseEvent(String event) {
        this.event = event;
    }

    @Override
    public String getEvent() {
        return event;
    }
}
