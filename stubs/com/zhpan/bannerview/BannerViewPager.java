// Small working replacement for BannerViewPager 3.x (com.zhpan.bannerview), which no registry here
// serves: not the library's code, only what the app calls. A horizontal pager of pages from a
// BaseBannerAdapter, built by create() and filled by refreshData(); a tap on a page goes to the
// OnPageClickListener with its position. Auto play, looping and the indicator are kept as set and
// not animated.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener pageClickListener;
    private boolean autoPlay = true;
    private boolean canLoop = true;
    private int indicatorVisibility = View.VISIBLE;
    private Lifecycle lifecycle;
    private int pageMargin;
    private int revealWidth;
    private int pageStyle;
    private float pageScale = 1f;

    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; return this; }
    public BannerViewPager<T> setCanLoop(boolean canLoop) { this.canLoop = canLoop; return this; }
    public BannerViewPager<T> setIndicatorVisibility(int visibility) { this.indicatorVisibility = visibility; return this; }
    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) { this.lifecycle = lifecycle; return this; }
    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) { this.adapter = adapter; return this; }
    public BannerViewPager<T> setPageMargin(int pageMargin) { this.pageMargin = pageMargin; return this; }
    public BannerViewPager<T> setRevealWidth(int revealWidth) { this.revealWidth = revealWidth; return this; }
    public BannerViewPager<T> setPageStyle(int pageStyle, float scale) { this.pageStyle = pageStyle; this.pageScale = scale; return this; }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
        if (adapter != null) adapter.pageClickListener = listener;
        return this;
    }

    /** Builds the pager with the settings made so far. */
    public void create() {
        if (adapter == null) throw new IllegalStateException("set an adapter before create()");
        adapter.pageClickListener = pageClickListener;
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        viewPager.setAdapter(adapter);
    }

    /** Builds the pager, then shows the given pages. */
    public void create(List<? extends T> data) {
        create();
        refreshData(data);
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) { return this; }

    public void refreshData(List<? extends T> list) {
        if (adapter != null) adapter.setData(list);
    }

    public List<T> getData() {
        return adapter == null ? null : adapter.getData();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
