/*
 * Abstract base that each reflectively created holder extends, with View as its view type; its
 * bare annotation leaves resId at 0 and Params at the default.
 */
package com.netease.hearttouch.htrecycleview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewHolder;

/**
 * RecycleView使用的真实ViewHolder类
 *
 */
@TRecycleViewHolderAnnotation
public abstract class TRecycleViewHolder<TDataModel>
                    extends TBaseRecycleViewHolder<View, TDataModel> {

    public TRecycleViewHolder(View view, Context context, RecyclerView recycleView) {
        super(view, context, recycleView);
    }
}
