package com.netease.hearttouch.htrecycleview.event;

import android.view.View;

/**
 * An event from an item view: its name (see ItemEventHelper), the view, the adapter position and any
 * values. Returns whether the event was handled.
 */
public interface ItemEventListener {
    boolean onEventNotify(String eventName, View view, int position, Object... values);
}
