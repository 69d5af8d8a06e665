/*
 * Paints a pinned group header over the top of a RecyclerView. Each frame, onDrawOver walks the
 * visible children from the top and stops at the first sticky holder or at the last child. The
 * header is that child's own item if it is a sticky top child, otherwise the nearest
 * TStickyAdapterItem above it. A recorded sticky holder of the same view type renders it to a
 * cached bitmap, which the next sticky child pushes upward. mRecycleView is set only by
 * onAttachedToRecyclerView, which callers invoke themselves, and show and notifyDataSetChanged
 * need it to redraw.
 */
package com.netease.hearttouch.htrecycleview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.hearttouch.htrecycleview.base.TBaseRecycleViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现绘制组头
 *
 *
 */
public class StickyItemDecoration<TDataModel> extends RecyclerView.ItemDecoration {
    private static final String TAG = "StickyItemDecoration";

    private RecyclerView mRecycleView;
    /**
     * Adapter position of the cached bitmap; the bitmap is rebuilt when the chosen header position
     * differs.
     */
    private int mPosition = 0;

    /**
     * Holds the caller's own list, not a copy, so later edits to it are seen here; a null argument
     * leaves this empty list.
     */
    private List<TAdapterItem<TDataModel>> mAdapterItems = new ArrayList<TAdapterItem<TDataModel>>();

    /**
     * Sticky holders seen on screen, keyed by view type; a header can be drawn only after a holder
     * of its type has been recorded.
     */
    private Map<Integer, TStickyRecycleViewHolder<TDataModel>> mType2StickyViewHolders
            = new HashMap<Integer, TStickyRecycleViewHolder<TDataModel>>();

    private boolean mIsShow = true;

    private Bitmap mViewBitmap;

    private Paint mPaint = new Paint();

    private Matrix mIdentity;

    public StickyItemDecoration(List<TAdapterItem<TDataModel>> adapterItems) {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mIdentity = new Matrix();

        if (null != adapterItems) {
            mAdapterItems = adapterItems;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!mIsShow) {
            return;
        }

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = parent.getChildAt(i);
            TBaseRecycleViewHolder viewHolder = getViewHolder(parent, item);

            boolean isStickyViewHolder = viewHolder instanceof TStickyRecycleViewHolder;

            if (isStickyViewHolder || i == childCount - 1) {

                int position = parent.getChildAdapterPosition(item);
                if (isStickyViewHolder) {
                    mType2StickyViewHolders.put(viewHolder.getItemViewType(), (TStickyRecycleViewHolder<TDataModel>) viewHolder);
                }

                // For any child but a sticky top one, the header to draw is the nearest sticky item
                // above it, not the child itself.
                if (i != 0 || !isStickyViewHolder) {
                    position = findPreviewStickyViewHolderPosition(position);
                }

                // -1 means no sticky item lies above, which includes a child without an adapter
                // position, so nothing is drawn this frame.
                if (position == -1) {
                    break;
                }

                if (mViewBitmap == null || mPosition != position) {

                    // A position past the end of the list, for example after items were removed,
                    // skips drawing.
                    if (mAdapterItems.size() <= position) {
                        return;
                    }

                    mPosition = position;
                    TAdapterItem<TDataModel> item2Record = mAdapterItems.get(position);
                    int itemType2Record = item2Record.getViewType();
                    TStickyRecycleViewHolder<TDataModel> stickyViewHolder2Use = mType2StickyViewHolders.get(itemType2Record);

                    // No holder of the header's type has been seen yet, so drawing waits until one
                    // scrolls into view.
                    if (stickyViewHolder2Use == null) {
                        return;
                    }

                    mViewBitmap = stickyViewHolder2Use.drawSticky(mAdapterItems.get(position));
                }

                c.save();
                // Example: a 60-pixel header with the child's top at 40 is shifted up by 20 so it
                // ends where that child begins; a top at or above 0's edge, or at 60 and beyond,
                // leaves the header at the top.
                if (item.getTop() < mViewBitmap.getHeight() && item.getTop() > 0) {
                    c.translate(0, item.getTop() - mViewBitmap.getHeight());
                }

                c.drawBitmap(mViewBitmap, mIdentity, mPaint);
                c.restore();
                // The break means at most one header is drawn per frame.
                break;
            }
        }
    }

    public void show(boolean isShow) {
        mIsShow = isShow;
        if (null != mRecycleView) {
            mRecycleView.postInvalidate();
        }
    }

    public void notifyDataSetChanged() {
        // Dropping the bitmap makes the next draw render it again from the current list.
        mViewBitmap = null;
        if (null != mRecycleView) {
            mRecycleView.postInvalidate();
        }
    }

    public void onAttachedToRecyclerView(RecyclerView parent) {
        mRecycleView = parent;
    }

    public void onDetachedFromRecyclerView(RecyclerView parent) {
        mRecycleView = null;
    }

    private int findPreviewStickyViewHolderPosition(int position) {
        // The scan starts just above position, so the item at position itself is never chosen.
        for (int i = position - 1; i >= 0; i--) {
            TAdapterItem<TDataModel> item = mAdapterItems.get(i);
            if (item instanceof TStickyAdapterItem) {
                return i;
            }
        }
        return -1;
    }

    private TBaseRecycleViewHolder getViewHolder(RecyclerView rv, View view) {
        int pos = rv.getChildAdapterPosition(view);
        // Returns null for holders not based on TBaseRecycleViewHolder, so such children never
        // count as sticky.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        if (!(vh instanceof TBaseRecycleViewHolder)) {
            return null;
        }
        return (TBaseRecycleViewHolder) vh;
    }
}
