/*
 * Draws a divider drawable below each visible child of a RecyclerView, spanning the list's width
 * inside its left and right padding. It draws in onDrawOver, after the children, and sets no item
 * offsets, so it draws over whatever lies just below each child.
 */
package com.netease.hearttouch.htrecycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 实现分割线
 *
 */
public class BaseDividerItemDecoration extends RecyclerView.ItemDecoration{

    private Drawable mDivider;

    public BaseDividerItemDecoration(Context context, Drawable drawable) {
        mDivider = drawable;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child ending at 200 with bottomMargin 4 and a drawable 2 pixels tall gets
            // a divider from 204 to 206.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
