// Small working replacement for BaseRecyclerViewAdapterHelper 3.x (com.chad.library): not the
// library's code. An adapter that implements this marker gets a BaseDraggableModule
// (getDraggableModule()) that lets its rows be dragged into a new order.
package com.chad.library.adapter.base.module;

public interface DraggableModule {
}
