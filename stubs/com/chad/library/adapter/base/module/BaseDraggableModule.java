// Small working replacement for BaseRecyclerViewAdapterHelper 3.x (com.chad.library): not the
// library's code. While drag is enabled, a long press lifts a row and moving it reorders the
// adapter's data in place.
package com.chad.library.adapter.base.module;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;

public class BaseDraggableModule {
    private final BaseQuickAdapter<?, ?> adapter;
    private boolean dragEnabled;
    private RecyclerView attached;
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int all = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // Swipe flags are always 0 here, so rows can never be swiped; the library's module can
            // also swipe rows away once swipe is enabled, which this stub has no switch for.
            return makeMovementFlags(dragEnabled ? all : 0, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // In this stub, long-press drag follows dragEnabled alone, unlike the library, which
            // has a separate long-press switch.
            return dragEnabled;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            onItemDragMoving(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    });

    public BaseDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public ItemTouchHelper getItemTouchHelper() {
        return itemTouchHelper;
    }

    /** Moves the row at from to to, one step at a time, as a drag does. */
    public void onItemDragMoving(int from, int to) {
        if (from < 0 || to < 0 || from >= adapter.getData().size() || to >= adapter.getData().size()) return;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(adapter.getData(), i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(adapter.getData(), i, i - 1);
        }
        adapter.notifyItemMoved(from, to);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (attached == recyclerView) return;
        attached = recyclerView;
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
