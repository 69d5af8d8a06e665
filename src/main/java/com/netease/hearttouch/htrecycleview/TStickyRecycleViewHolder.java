package com.netease.hearttouch.htrecycleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder whose item can stick to the top of the list: StickyItemDecoration draws the bitmap that
 * drawSticky returns for the item.
 */
public abstract class TStickyRecycleViewHolder<TDataModel> extends TRecycleViewHolder<TDataModel> {

    public TStickyRecycleViewHolder(View view, Context context, RecyclerView recycleView) {
        super(view, context, recycleView);
    }

    public abstract Bitmap drawSticky(TAdapterItem<TDataModel> item);
}
