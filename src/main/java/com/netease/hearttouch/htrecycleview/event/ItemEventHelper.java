/*
 * The click event name, with an exact-match check that returns false for a null name.
 */
package com.netease.hearttouch.htrecycleview.event;

/**
 * Names of the item events.
 */
public class ItemEventHelper {
    public static final String EVENT_CLICK = "onClick";

    public static boolean isClick(String eventName) {
        return EVENT_CLICK.equals(eventName);
    }
}
