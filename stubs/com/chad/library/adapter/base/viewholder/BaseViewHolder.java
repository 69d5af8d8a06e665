// Small working replacement for BaseRecyclerViewAdapterHelper 3.x (com.chad.library), which no
// registry here serves: not the library's code, only what the app's adapters call. A ViewHolder
// that finds views in its item by id.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }
}
