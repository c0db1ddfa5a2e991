/*
 * Lets any event name be used without a dedicated subclass.
 */
package com.my.target;

public class SimpleEvent extends BaseEvent {
    public SimpleEvent(String event) {
        super(event);
    }
}
