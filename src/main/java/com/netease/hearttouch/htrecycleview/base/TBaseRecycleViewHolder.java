package com.netease.hearttouch.htrecycleview.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.hearttouch.htrecycleview.TAdapterItem;
import com.netease.hearttouch.htrecycleview.event.ItemEventListener;

/**
 * T is the item view type; the holder keeps it as view.
 */
public abstract class TBaseRecycleViewHolder<T extends View,TDataModel> extends RecyclerView.ViewHolder {
    protected ItemEventListener listener;

    protected Context context;

    public TBaseRecycleViewHolder(T v, Context context, RecyclerView recycleView) {
        super(v);
        this.view = v;
        this.context = context;
        this.mRecycleView = recycleView;
        // This runs after the fields are set, so overrides may use context and getRecycleView().
        // It runs before any subclass constructor body, so subclass fields are still unset here.
        adjustLayoutParams(v);
    }

    public void setItemEventListener(ItemEventListener listener){
        this.listener = listener;
    }
    protected T view;

    T getView() {
        return this.view;
    }


    private RecyclerView mRecycleView;

    /**
     * get the scroll state , work like the method of RecyclerView
     *
     * @see RecyclerView#SCROLL_STATE_IDLE
     * @see RecyclerView#SCROLL_STATE_DRAGGING
     * @see RecyclerView#SCROLL_STATE_SETTLING
     * @return current recycleview state
     */
    public int getScrollState() {
        // With no RecyclerView the holder reports idle instead of failing.
        return mRecycleView != null ? mRecycleView.getScrollState() : RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * get the RecycleView this holder was created for.
     * when user click or longclick a item , it can be used like this :
     *
     * <pre>{@code
     * getRecycleView().getChildAdapterPosition(view);
     * }</pre>
     *
     * @return current recycleview
     */
    public RecyclerView getRecycleView() {
        return mRecycleView;
    }

    /**
     * data bind to a view by this holder
     */
    public abstract void refresh(TAdapterItem<TDataModel> dataObj);

    /**
     * inflate the content of this holder's view
     */
    public abstract void inflate();


    /**
     * adjust some layout when the holder is created , e.g. left/right margin when style is grid
     * @param v the item view
     */
    public void adjustLayoutParams(View v){

    }

    public static class Params{

        /**
         * Returns 0 unless a subclass overrides it.
         */
        public int resId() {
            return 0;
        }
    }

}
