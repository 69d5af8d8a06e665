// Small working replacement for SmartRefreshLayout 2.x (com.scwang.smart): not the library's code. The served
// builds (io.github.scwang90 refresh-layout-kernel 2.0.5-2.1.0) are linked against the old support
// library, which is not on this build's class path.
// A vertical layout of a header (a child that is a RefreshHeader, hidden until a refresh) over its
// content. Pulling down while the content is at its top, past the header's height, starts a refresh
// and calls the OnRefreshListener; finishRefresh ends it.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private View content;
    private OnRefreshListener listener;
    private boolean enableRefresh = true;
    private RefreshState state = RefreshState.None;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
                // The header stays gone while the user pulls and only becomes visible once a
                // refresh starts, unlike the library, which shows it as the content slides down
                // with the finger.
                child.setVisibility(GONE);
            } else if (content == null) {
                content = child;
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.height = 0;
                lp.weight = 1;
            }
        }
        if (header != null) {
            // The header gets 0 for its height and its maximum drag height here, where the library
            // passes the measured values.
            header.onInitialized(() -> SmartRefreshLayout.this, 0, 0);
        }
    }

    private int headerHeight() {
        View view = header == null ? null : header.getView();
        int h = view == null ? 0 : view.getMeasuredHeight();
        return Math.max(h, (int) (60 * getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableRefresh || state != RefreshState.None) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                boolean atTop = content == null || !content.canScrollVertically(-1);
                if (atTop && ev.getY() - downY > touchSlop) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        float pulled = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setState(pulled >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                if (header != null) header.onMoving(true, pulled / headerHeight(), (int) pulled, headerHeight(), headerHeight() * 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (state == RefreshState.ReleaseToRefresh) {
                    if (header != null) header.onReleased(this, headerHeight(), headerHeight() * 2);
                    startRefresh();
                } else {
                    setState(RefreshState.None);
                }
                return true;
        }
        return true;
    }

    private void setState(RefreshState newState) {
        if (state == newState) return;
        RefreshState old = state;
        state = newState;
        if (header != null) header.onStateChanged(this, old, newState);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.onStartAnimator(this, headerHeight(), headerHeight() * 2);
        }
        if (listener != null) listener.onRefresh(this);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) return false;
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        postDelayed(() -> {
            if (state != RefreshState.Refreshing) return;
            setState(RefreshState.RefreshFinish);
            int more = header == null ? 0 : header.onFinish(this, success);
            postDelayed(() -> {
                if (header != null) header.getView().setVisibility(GONE);
                setState(RefreshState.None);
            }, Math.max(more, 0));
        }, Math.max(delayed, 0));
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public RefreshState getState() {
        return state;
    }
}
