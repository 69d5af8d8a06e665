/*
 * Turns vertical drags into selection changes on the wheel. On ACTION_DOWN it keeps the finger's
 * start point and the selection at that moment. Each move or lift then recomputes the selection
 * from the total distance since the down event, not step by step.
 */
package com.netease.intelligent.massage.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;

/**
 * A wheel: dragging moves the selection by one item per item height and, when the finger is
 * lifted, the selection settles and the end-of-fling listener is told.
 */
public class TosGallery extends TosAdapterView<BaseAdapter> {

    public interface OnEndFlingListener {
        void onEndFling(TosGallery g);
    }

    private OnEndFlingListener mOnEndFlingListener;
    private float mDownY;
    private int mDownPosition;

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownPosition = getSelectedItemPosition();
                // Returning true on down is what lets this view receive the later move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                select(event);
                return true;
            case MotionEvent.ACTION_UP:
                select(event);
                if (mOnEndFlingListener != null) {
                    mOnEndFlingListener.onEndFling(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void select(MotionEvent event) {
        int itemHeight = getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
        if (itemHeight <= 0) {
            return;
        }
        // Dragging up gives positive steps; for example, a 100 px upward drag over 40 px items
        // rounds 2.5 up to 3 items later.
        int steps = Math.round((mDownY - event.getY()) / itemHeight);
        // Clamped to the first and last child, so a drag past either end stops there.
        int position = Math.max(0, Math.min(getChildCount() - 1, mDownPosition + steps));
        setSelection(position, false);
    }
}
