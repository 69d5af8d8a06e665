/*
 * A base RecyclerView adapter that takes its row count and view types from a list of TAdapterItem
 * and relays item events. The items list is kept by reference, so later changes to the caller's
 * list show here once the adapter is notified.
 */
package com.netease.hearttouch.htrecycleview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.hearttouch.htrecycleview.TAdapterItem;
import com.netease.hearttouch.htrecycleview.event.ItemEventListener;

import java.util.List;

/**
 * Holds the view holder classes by view type and the items; each item names its own view type. Events
 * from the holders come back here and go on to the listener set with setItemEventListener.
 */
public abstract class TBaseRecycleViewAdapter<TViewHolder extends TBaseRecycleViewHolder, TDataModel>
        extends RecyclerView.Adapter<TViewHolder> implements ItemEventListener {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected SparseArray<Class<TViewHolder>> mViewHolders;
    protected List<TAdapterItem<TDataModel>> mItems;

    private ItemEventListener mItemEventListener;

    public TBaseRecycleViewAdapter(Context context, SparseArray<Class<TViewHolder>> viewHolders,
                                   List<TAdapterItem<TDataModel>> items) {
        mContext = context;
        // Built once from the context and kept for subclasses to inflate item views.
        mInflater = LayoutInflater.from(context);
        mViewHolders = viewHolders;
        mItems = items;
    }

    public void setItemEventListener(ItemEventListener listener) {
        mItemEventListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can exist before any data arrives.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getViewType();
    }

    @Override
    public boolean onEventNotify(String eventName, View view, int position, Object... values) {
        // With no listener set, every event reports unhandled (false); otherwise the listener's
        // own answer is returned.
        return mItemEventListener != null && mItemEventListener.onEventNotify(eventName, view, position, values);
    }
}
