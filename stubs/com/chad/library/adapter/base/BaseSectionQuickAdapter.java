// Small working replacement for BaseRecyclerViewAdapterHelper 3.x (com.chad.library): not the
// library's code. A list of sections: header rows use the header layout and convertHeader, item
// rows the item layout and convert.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {
    /**
     * The view types here are 1 for headers and 0 for items, not the library's
     * SectionEntity.HEADER_TYPE and NORMAL_TYPE constants (-99 and -100).
     */
    private static final int HEADER = 1;
    private static final int ITEM = 0;
    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int sectionHeadResId, int layoutResId, List<T> data) {
        super(layoutResId, data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected abstract void convertHeader(VH helper, T item);

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).isHeader() ? HEADER : ITEM;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == HEADER ? sectionHeadResId : super.getLayoutId(viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        T item = getData().get(position);
        if (item.isHeader()) convertHeader(holder, item);
        else convert(holder, item);
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        T item = getData().get(position);
        if (item.isHeader()) convertHeader(holder, item);
        else super.onBindViewHolder(holder, position, payloads);
    }
}
