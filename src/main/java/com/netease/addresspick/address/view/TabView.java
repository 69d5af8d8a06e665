/*
 * Draws a horizontal row of text tabs for an address picker, with a bar under the selected tab
 * that slides and resizes as the selection moves. The constructor reads styled attributes and then
 * builds one TextView per label. onLayout records each tab's indicator span, and dispatchDraw
 * paints the bar through TabViewHelper. Selecting a tab enables it, notifies the listener, and
 * posts an animation whose update listener writes the shared start and end edges. Full address
 * values are kept in the address array, apart from the possibly shortened text shown on each tab.
 */
package com.netease.addresspick.address.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.addresspick.R;
import com.netease.addresspick.address.view.listener.OnPageSelectedListener;

public class TabView extends LinearLayout {
    /**
     * Default labels, used when the tab_text attribute is missing or empty; the fourth one is
     * blank.
     */
    private static final String[] DEFAULT_TAB_TEXTS =
            new String[]{"省", "市", "区县", ""};
    private static final int DEFAULT_INDICATOR_HEIGHT = 10;
    private static final int DEFAULT_TAB_MARIN = 20;

    /**
     * Direction values use the low two bits and anchor values use bits 4 and 8, with center
     * setting both, so OR-ing one of each into condition gives six distinct switch cases.
     */
    private static final int DIRECTION_LEFT = 0X0001;
    private static final int DIRECTION_RIGHT = 0X0002;

    private static final int ANCHOR_LEFT = 0X0004;
    private static final int ANCHOR_RIGHT = 0X0008;
    private static final int ANCHOR_CENTER = 0X000C;

    private static boolean sIsFourthLocation = true;

    private TextView[] tabs;
    private CharSequence[] tabTexts = DEFAULT_TAB_TEXTS;
    /**
     * For each tab, x holds the indicator's left edge and y its right edge, in this view's pixels;
     * the Point is used as a span, not as a coordinate pair.
     */
    private Point[] tabLocations;
    private int tabMargin;
    private int tabWidth;
    private int tabHeight;
    private float tabTextSize;
    private int tabColorChecked;
    private int tabColorNormal;
    private int tabHorizontalPadding = 0;
    private int tabIndicatorAdditionalWidth = 0;
    private int tabPaddingBottom = 0;

    private int indicatorHeight;
    private int indicatorColor = Color.BLACK;

    private ValueAnimator indicatorAnimator;
    private AnimationUpdateListener animatorListener;

    private TabViewHelper tabViewHelper;
    private OnPageSelectedListener pageSelectedListener;

    /**
     * The current indicator edges. The animation listener writes them while it runs, and
     * dispatchDraw resets them from tabLocations otherwise.
     */
    private int start;
    private int end;
    /**
     * Which indicator edge the animator drives for the current switch; condition combines it with
     * the direction bit.
     */
    private int anchor;
    private int condition;
    private int currentPosition = 0;
    private int tabGravity;
    /**
     * The full value chosen at each level; the tabs may show a shortened form of these.
     */
    private String[] address = new String[]{"", "", "", ""};

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        handleAttributes(context, attrs);
        initialize();
    }

    private void handleAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddressPicker);

        // Fallback dimensions are raw pixel counts: a 20 px margin, 12 px text and a 10 px
        // indicator height, not scaled units.
        tabMargin = typedArray.getDimensionPixelSize(R.styleable.AddressPicker_tab_margin, DEFAULT_TAB_MARIN);

        CharSequence[] customTabTexts = typedArray.getTextArray(R.styleable.AddressPicker_tab_text);
        tabTexts = isTabsEmpty(customTabTexts) ?
                DEFAULT_TAB_TEXTS : customTabTexts;
        tabWidth = typedArray.getDimensionPixelSize(R.styleable.AddressPicker_tab_width, 0);
        tabHeight = typedArray.getDimensionPixelSize(R.styleable.AddressPicker_tab_height, 0);
        tabTextSize = typedArray.getDimensionPixelSize(R.styleable.AddressPicker_tab_text_size, 12);
        tabColorNormal = typedArray.getColor(R.styleable.AddressPicker_tab_normal_color, Color.BLACK);
        tabColorChecked = typedArray.getColor(R.styleable.AddressPicker_tab_checked_color, Color.BLACK);
        tabHorizontalPadding = typedArray.getDimensionPixelSize(
                R.styleable.AddressPicker_tab_horizontal_padding, 0);
        tabIndicatorAdditionalWidth = typedArray.getDimensionPixelSize(
                R.styleable.AddressPicker_tab_indicator_additional_width, 0);
        indicatorHeight = typedArray.getDimensionPixelSize(
                R.styleable.AddressPicker_tab_indicator_height, DEFAULT_INDICATOR_HEIGHT);
        indicatorColor = typedArray.getColor(R.styleable.AddressPicker_tab_indicator_color, Color.BLACK);
        // The gravity applied to the text inside each tab, centered by default.
        tabGravity = typedArray.getInt(R.styleable.AddressPicker_android_gravity, Gravity.CENTER);
        tabPaddingBottom = typedArray.getDimensionPixelSize(
                R.styleable.AddressPicker_tab_indicator_padding_bottom, 0);
        typedArray.recycle();
    }

    /**
     * Enabled tabs get the checked color and disabled tabs the normal color, so setEnabled is what
     * marks a tab as reached or chosen.
     */
    private ColorStateList createColorList(int checked, int normal) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[0]     // default
        };

        int[] colors = new int[]{
                checked,
                normal
        };
        return new ColorStateList(states, colors);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    private boolean isTabsEmpty(CharSequence[] tabs) {
        return tabs == null || tabs.length == 0;
    }

    /**
     * Creates one tab and one location slot per label. The animator is built last because
     * setupAnimator registers the listener created just before it.
     */
    public void initialize() {
        tabs = new TextView[tabTexts.length];
        tabLocations = new Point[tabTexts.length];

        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = generateTab(i, tabTexts[i]);

            addView(tabs[i],
                    generateTabParams(i == 0 ? 0 : tabMargin));
            tabLocations[i] = new Point();
        }
        animatorListener = new AnimationUpdateListener();
        setupAnimator();
    }

    private LinearLayout.LayoutParams generateTabParams(int leftMargin) {
        // A width or height of 0, which is the attribute default, means wrap content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                tabWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : tabWidth,
                tabHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : tabHeight);
        layoutParams.leftMargin = leftMargin;

        return layoutParams;
    }

    private TextView generateTab(final int position, CharSequence text) {
        TextView tabItem = new TextView(getContext());
        tabItem.setTextColor(createColorList(tabColorChecked, tabColorNormal));
        tabItem.setText(text);
        tabItem.setGravity(tabGravity);
        // Only the first tab starts enabled; later tabs become enabled when they are selected or
        // given a value.
        tabItem.setEnabled(position == 0);
        tabItem.setPadding(tabHorizontalPadding, 0, tabHorizontalPadding, tabPaddingBottom);

        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

        tabItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentPosition(position);
            }
        });
        tabItem.setSingleLine(true);

        return tabItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (tabLocations == null) {
            tabLocations = new Point[tabs.length];
        }
        // Each visible tab's span is its text area (measured width minus both horizontal
        // paddings), widened by the additional width on each side. Example: padding 0, horizontal
        // padding 10, additional width 2, margin 20, widths 60 and 80. Tab 0 spans 8 to 52, left
        // advances to 58 and then 88, and tab 1 spans 88 to 152.
        int left = getPaddingLeft() + tabHorizontalPadding - tabIndicatorAdditionalWidth;
        for (int i = 0; i < tabs.length; i++) {
            // GONE tabs take no space and keep their previous span; INVISIBLE tabs still advance
            // left.
            if (tabs[i].getVisibility() == GONE) {
                continue;
            }
            tabLocations[i].x = left;
            tabLocations[i].y = left
                    + tabs[i].getMeasuredWidth() - (tabHorizontalPadding * 2)
                    + (tabIndicatorAdditionalWidth * 2);
            left += (tabs[i].getMeasuredWidth() - tabHorizontalPadding);

            if (i != tabs.length - 1) {
                left += (tabHorizontalPadding + tabMargin);
            }
        }
        // The indicator rectangle's height is fixed from the first layout's measured height, and
        // later size changes do not rebuild it.
        if (tabViewHelper == null) {
            tabViewHelper = new TabViewHelper(indicatorColor, indicatorHeight, getMeasuredHeight());
        }
    }

    public void setCurrentPosition(final int position, final int duration) {
        // Positions outside 0 to 3 are ignored, as are reselecting the current tab and calls made
        // while an animation is running.
        if (position < 0 || position > 3 || currentPosition == position || indicatorAnimator.isRunning()) {
            return;
        }
        // Enabling the target switches it to the checked color. The listener hears of the change
        // before the animation starts.
        tabs[position].setEnabled(true);
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelect(position);
        }
        // The work is posted, so the measured widths and locations are read on a later
        // message-queue pass rather than during this call.
        post(new Runnable() {
            @Override
            public void run() {
                final int direction = position > currentPosition ? DIRECTION_RIGHT : DIRECTION_LEFT;
                if (direction == DIRECTION_LEFT) {
                    switchToLeft(currentPosition, position);
                } else {
                    switchToRight(currentPosition, position);
                }
                condition = direction | anchor;

                animatorListener.setRoutine(currentPosition, position);
                // Left and center anchors animate between left edges, and the right anchor
                // animates between right edges; the listener derives the other edge.
                switch (anchor) {
                    case ANCHOR_LEFT: {
                        indicatorAnimator.setIntValues(
                                tabLocations[currentPosition].x, tabLocations[position].x);
                        break;
                    }
                    case ANCHOR_RIGHT: {
                        indicatorAnimator.setIntValues(
                                tabLocations[currentPosition].y, tabLocations[position].y);
                        break;
                    }
                    case ANCHOR_CENTER: {
                        indicatorAnimator.setIntValues(
                                tabLocations[currentPosition].x, tabLocations[position].x);
                        break;
                    }
                }

                // currentPosition changes only after setRoutine has captured the old one.
                // dispatchDraw snaps to the new span only once the animator stops.
                currentPosition = position;
                indicatorAnimator.setDuration(duration);
                indicatorAnimator.start();
            }
        });
        invalidate();

    }

    public void setCurrentPosition(final int position) {
        // The default switch takes 500 ms.
        setCurrentPosition(position, 500);
    }

    public void setCurrentPositionWithoutAnim(final int position) {
        // With duration 0 the animator finishes at once, at the target span.
        setCurrentPosition(position, 0);
    }

    public void nextPage() {
        // A position past the end is dropped by the range guard in setCurrentPosition.
        setCurrentPosition(currentPosition + 1);
    }

    public void prePage() {
        setCurrentPosition(currentPosition - 1);
    }

    private void setupAnimator() {
        indicatorAnimator =
                ValueAnimator.ofInt(0, 0);
        indicatorAnimator.addUpdateListener(animatorListener);
        indicatorAnimator.setDuration(500);
        indicatorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // While animating, start and end come from the update listener; otherwise they snap to the
        // selected tab's span. tabViewHelper is created in onLayout, so drawing relies on a layout
        // pass having run first.
        if (!indicatorAnimator.isRunning()) {
            start = tabLocations[currentPosition].x;
            end = tabLocations[currentPosition].y;
        }
        tabViewHelper.drawIndicator(canvas, start, end);
    }

    /**
     * Moving right: the animator drives the left edge when the target is wider, the right edge
     * when it is narrower, and uses the center case when the widths are equal.
     */
    private void switchToRight(int from, int to) {
        int toWidth = tabs[to].getMeasuredWidth();
        int fromWidth = tabs[from].getMeasuredWidth();
        if (fromWidth > toWidth) {
            anchor = ANCHOR_RIGHT;
        } else if (fromWidth < toWidth) {
            anchor = ANCHOR_LEFT;
        } else {
            anchor = ANCHOR_CENTER;
        }
    }

    /**
     * Mirror of switchToRight for leftward moves: the right edge is driven when the target is
     * wider and the left edge when it is narrower.
     */
    private void switchToLeft(int from, int to) {
        int toWidth = tabs[to].getMeasuredWidth();
        int fromWidth = tabs[from].getMeasuredWidth();
        if (fromWidth > toWidth) {
            anchor = ANCHOR_LEFT;
        } else if (fromWidth < toWidth) {
            anchor = ANCHOR_RIGHT;
        } else {
            anchor = ANCHOR_CENTER;
        }
    }

    public void setTabText(int position, String text) {
        if (position < 0 || position > 3) {
            return;
        }

        // The full text is stored. The label shows the first three characters plus an ellipsis
        // when the text is longer than four ("ABCDEFG" shows as "ABC..."). The tab is disabled
        // again if the shown text equals its default label.
        address[position] = text;

        if (text.length() > 4) {
            text = (String) TextUtils.concat(text.substring(0, 3), "...");
        }
        tabs[position].setText(text);
        tabs[position].setEnabled(!TextUtils.equals(text, tabTexts[position]));
    }

    void setTabText(String text) {
        setTabText(currentPosition, text);
    }

    private void clearAddress(int startPosition) {
        for (int i = startPosition; i <= 3; i++) {
            address[i] = "";
        }
    }

    /**
     * Every tab after position goes back to its default label and loses its stored value. i == 0
     * holds only when position is -1, so tab 0 is the only one that can be left enabled.
     */
    void clearTabAfter(int position) {
        clearAddress(position + 1);

        for (int i = position + 1; i <= 3; i++) {
            tabs[i].setEnabled(i == 0);
            tabs[i].setText(tabTexts[i]);
        }
    }

    public void showOverseaNextAfter(int position) {
        // Acts only for positions 0 and 1: it reveals the next tab and makes the ones after it
        // INVISIBLE, which keeps their space in the row.
        if (position < 2 && position + 1 < tabs.length) {
            tabs[position + 1].setVisibility(VISIBLE);
            for (int i = position + 2; i < tabs.length; i++) {
                tabs[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void showAllTab() {
        for (TextView tab : tabs) {
            tab.setVisibility(VISIBLE);
        }
    }

    /**
     * Changes only the displayed labels of tabs after position, not the stored address values; the
     * fourth tab is skipped while it is GONE.
     */
    public void setDomesticTabText(int position, String city, String area, String district) {
        if (position < 1) {
            tabs[1].setText(city);
        }
        if (position < 2) {
            tabs[2].setText(area);
        }
        if (position < 3 && tabs[3].getVisibility() != View.GONE) {
            tabs[3].setText(district);
        }
    }

    void resetTabs() {
        // Leaves only the first tab showing; the GONE tabs take no space and keep stale spans.
        tabs[0].setVisibility(VISIBLE);
        tabs[2].setVisibility(GONE);
        tabs[1].setVisibility(GONE);
        tabs[3].setVisibility(GONE);
    }

    void restoreTabs(boolean hideCity) {
        // The fourth tab's visibility is left as it was.
        tabs[0].setVisibility(VISIBLE);
        tabs[2].setVisibility(VISIBLE);
        tabs[1].setVisibility(hideCity ? GONE : VISIBLE);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    String getProvince() {
        return getTabText(0);
    }

    String getCity() {
        return getTabText(1);
    }

    String getDistrict() {
        return getTabText(2);
    }

    String getTown() {
        // The town value counts only while the fourth tab is visible.
        if (tabs[3].getVisibility() == View.VISIBLE) {
            return getTabText(3);
        }
        return "";
    }

    String getTabText(int position) {
        // Returns the stored full value rather than the shortened label, or an empty string
        // outside 0 to 3.
        if (position < 0 || position > 3) {
            return "";
        }
        return address[position];
    }

    void showCityTab(boolean isShow) {
        tabs[1].setVisibility(isShow ? VISIBLE : GONE);
    }

    void showDistrictTab(boolean isShow) {
        tabs[2].setVisibility(isShow ? VISIBLE : GONE);
    }

    void showTownTab(boolean isShow) {
        tabs[3].setVisibility(isShow ? VISIBLE : GONE);
    }

    boolean isTownTabShow() {
        return tabs[3].getVisibility() == VISIBLE;
    }

    /**
     * Turns animator values into indicator edges, using anchor and condition from the enclosing
     * view, which are set before each start.
     */
    private class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private float factor;
        private int distance;
        private int lastPosition;
        private int currentPosition;

        public void setRoutine(int lastPosition, int currentPosition) {
            this.lastPosition = lastPosition;
            this.currentPosition = currentPosition;

            int first;
            int second;
            if (anchor == ANCHOR_LEFT || anchor == ANCHOR_CENTER) {
                first = tabLocations[lastPosition].x;
                second = tabLocations[currentPosition].x;
            } else {
                first = tabLocations[lastPosition].y;
                second = tabLocations[currentPosition].y;
            }

            // distance is the gap between the two driven edges, and factor is the width change per
            // pixel moved. Example: real widths 44 and 64 with left edges 8 and 88 give distance
            // 80 and factor 0.25.
            distance = Math.abs(first - second);
            factor = Math.abs(getRealWidth(tabs[lastPosition].getMeasuredWidth())
                    - getRealWidth(tabs[currentPosition].getMeasuredWidth())) * 1.0f / distance;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The driven edge comes from the animator, and the other edge moves so the width
            // changes in proportion to the distance travelled. Continuing the example, moving
            // right with a left anchor: at start 48, end is 48 + 44 + 40 × 0.25 = 102, and at 88
            // it is 88 + 44 + 20 = 152, the target span.
            switch (condition) {
                case ANCHOR_LEFT | DIRECTION_LEFT: {
                    start = (Integer) animation.getAnimatedValue();
                    end = start
                            + getRealWidth(tabs[lastPosition].getMeasuredWidth())
                            - (int) ((tabLocations[lastPosition].x - start) * factor);
                    break;
                }
                case ANCHOR_RIGHT | DIRECTION_LEFT: {
                    end = (Integer) animation.getAnimatedValue();
                    start = end - getRealWidth(tabs[lastPosition].getMeasuredWidth())
                            - (int) ((tabLocations[lastPosition].y - end) * factor);
                    break;
                }
                case ANCHOR_LEFT | DIRECTION_RIGHT: {
                    start = (Integer) animation.getAnimatedValue();
                    end = start
                            + getRealWidth(tabs[lastPosition].getMeasuredWidth())
                            + (int) ((start - tabLocations[lastPosition].x) * factor);
                    break;
                }
                case ANCHOR_RIGHT | DIRECTION_RIGHT: {
                    end = (Integer) animation.getAnimatedValue();
                    start = end - getRealWidth(tabs[lastPosition].getMeasuredWidth())
                            + (int) ((end - tabLocations[lastPosition].y) * factor);
                    break;
                }
                // With equal widths the bar keeps the target tab's width and only slides.
                case ANCHOR_CENTER | DIRECTION_LEFT:
                case ANCHOR_CENTER | DIRECTION_RIGHT: {
                    start = (Integer) animation.getAnimatedValue();
                    end = start + getRealWidth(tabs[currentPosition].getMeasuredWidth());
                    break;
                }
            }
            // Requests a redraw so dispatchDraw paints the new edges.
            invalidate();
        }

        int getRealWidth(int dirtyWidth) {
            // Uses the same width rule as onLayout's y minus x, so the stored spans and the
            // animated widths agree.
            return dirtyWidth - (tabHorizontalPadding * 2)
                    + (tabIndicatorAdditionalWidth * 2);
        }
    }
}
