/*
 * A vertical LinearLayout that adds one child per adapter item and tracks a single selected index.
 * setAdapter builds the children and selects index 0. setSelection marks the matching child,
 * notifies the listener and requests layout, and onLayout then scrolls so that the selected child
 * sits centred. TosGallery drives setSelection from touch.
 */
package com.netease.intelligent.massage.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * A list of the adapter's item views with one selected position.
 */
public abstract class TosAdapterView<T extends Adapter> extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }

    private T mAdapter;
    /**
     * -1 means nothing is selected, and getSelectedItem returns null in that state.
     */
    private int mSelectedPosition = -1;
    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public T getAdapter() {
        return mAdapter;
    }

    /** Shows every item of the adapter and selects the first one. */
    public void setAdapter(T adapter) {
        mAdapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // Reset first so that setSelection(0) is not skipped as unchanged and the listener fires
        // for the new adapter. With an empty adapter, the selection stays -1 and no listener call
        // is made.
        mSelectedPosition = -1;
        setSelection(0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public Object getSelectedItem() {
        return mAdapter == null || mSelectedPosition < 0 ? null : mAdapter.getItem(mSelectedPosition);
    }

    public void setSelection(int position) {
        setSelection(position, true);
    }

    /** Positions outside the items select nothing. */
    public void setSelection(int position, boolean animate) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int selected = position >= 0 && position < count ? position : -1;
        // Choosing the current selection again does nothing, so listeners hear only real changes.
        if (selected == mSelectedPosition) {
            return;
        }
        mSelectedPosition = selected;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selected);
        }
        // The scroll that centres the item happens in onLayout, so a new layout pass is needed.
        requestLayout();
        if (mOnItemSelectedListener != null) {
            if (selected < 0) {
                mOnItemSelectedListener.onNothingSelected(this);
            } else {
                mOnItemSelectedListener.onItemSelected(this, getChildAt(selected), selected, mAdapter.getItemId(selected));
            }
        }
    }

    /** Keeps the selected item in the middle. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View selected = mSelectedPosition < 0 ? null : getChildAt(mSelectedPosition);
        if (selected != null) {
            // For example, a child with top 200 and height 40 in a view 120 high scrolls to 200 -
            // 40 = 160, which puts the item at 40 to 80 on screen.
            scrollTo(0, selected.getTop() - (getHeight() - selected.getHeight()) / 2);
        }
    }
}
