/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout, and onDraw draws an
 * indicator under the current tab, an underline across the tabs and dividers between them. The
 * listener added by setViewPager copies the pager's scroll position and offset into
 * currentPosition and currentPositionOffset, so the indicator slides between tabs. On a page
 * selection the listener moves selectedPosition and recolours the text. notifyDataSetChanged
 * rebuilds the tabs from the adapter and resets both positions to the pager's current item, while
 * the setters store a value and then redraw or restyle.
 */
package code.solution.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of text tabs over a ViewPager, with an indicator bar under the current tab that follows
 * the pager as it scrolls, an underline across the strip and dividers between the tabs. The
 * selected tab's text takes the selected colour. Subclasses may draw their own indicator from the
 * protected fields.
 */
public class CustomPagerSlidingTabStrip extends HorizontalScrollView {

    protected final LinearLayout tabsContainer;
    protected final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int tabCount;
    protected int currentPosition;
    /**
     * This is the fraction, from 0 towards 1, of the way from currentPosition to the next tab; 0
     * means the indicator sits exactly under currentPosition.
     */
    protected float currentPositionOffset;
    protected int underlineColor = 0x1A000000;
    protected int dividerPadding;

    private ViewPager pager;
    private int selectedPosition;
    private boolean shouldExpand;
    private int indicatorColor = 0xFF666666;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int underlineColorResource;
    private int textSize;
    private int textColorResource;
    private int selectedTextColorResource;
    private int tabTypefaceStyle = Typeface.NORMAL;
    private final int tabPadding;

    public CustomPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width, which lets weighted tabs share that
        // width when shouldExpand is set.
        setFillViewport(true);
        // A HorizontalScrollView is a ViewGroup and skips onDraw by default, and the indicator,
        // underline and dividers are all drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sizes are given in dp and turned into pixels: at density 2.0 the indicator is 6 px, the
        // underline 4 px, the divider inset 24 px and each side of a tab 32 px.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (2 * density);
        dividerPadding = (int) (12 * density);
        tabPadding = (int) (16 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        dividerPaint.setStrokeWidth(density);
    }

    /**
     * notifyDataSetChanged reads pager without a check, so it needs this call first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll, and positionOffset is how far
                // the next page has come in.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator moves with the selection at once, as the text colour does; a scroll under way carries it on.
                currentPosition = selectedPosition = position;
                currentPositionOffset = 0f;
                updateTabStyles();
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // A pager without an adapter yields no tabs, and onDraw then draws nothing.
        tabCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            // Tapping only moves the pager; the listener's onPageSelected then updates the
            // selection and the text colours.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs get width 0 and weight 1, so they split the row evenly; otherwise each
            // tab is as wide as its text plus padding.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (!(v instanceof TextView)) continue;
            TextView tab = (TextView) v;
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(null, tabTypefaceStyle);
            // The selected colour applies only when its resource is set; otherwise the selected
            // tab uses the normal colour, and with no resource at all the text is dark grey.
            int res = i == selectedPosition && selectedTextColorResource != 0 ? selectedTextColorResource : textColorResource;
            tab.setTextColor(res != 0 ? ContextCompat.getColor(getContext(), res) : Color.DKGRAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) return;
        int height = getHeight();
        View current = tabsContainer.getChildAt(currentPosition);
        // getChildAt returns null for a position outside the tabs, and nothing is drawn then.
        if (current == null) return;
        float left = current.getLeft();
        float right = current.getRight();
        // Mid-scroll, both edges are blended linearly toward the next tab. At offset 0.25, moving
        // from a tab spanning 100 to 200 toward one spanning 200 to 320, the indicator spans 125
        // to 230. The last tab has no next tab to blend with.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible strip when it
        // scrolls.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
        dividerPaint.setColor(dividerColor);
        // Draws one divider at the right edge of each tab but the last, inset by dividerPadding at
        // the top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    public boolean getShouldExpand() { return shouldExpand; }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Rebuilding is needed because layout params are set only when tabs are created; before a
        // pager is set there are no tabs to change.
        if (pager != null) notifyDataSetChanged();
    }

    public int getIndicatorColor() { return indicatorColor; }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public int getDividerColor() { return dividerColor; }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public int getIndicatorHeight() { return indicatorHeight; }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public int getUnderlineHeight() { return underlineHeight; }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public int getUnderlineColorResource() { return underlineColorResource; }

    /** A resource id of 0 clears the underline colour. */
    public void setUnderlineColorResource(int resId) {
        underlineColorResource = resId;
        underlineColor = resId == 0 ? Color.TRANSPARENT : ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public int getTextSize() { return textSize; }

    /**
     * Taken in pixels, unlike the 12 sp default, which the constructor converts.
     */
    public void setTextSize(int textSizePx) {
        textSize = textSizePx;
        updateTabStyles();
    }

    public int getTextColorResource() { return textColorResource; }

    public void setTextColorResource(int resId) {
        textColorResource = resId;
        updateTabStyles();
    }

    public int getSelectedTextColorResource() { return selectedTextColorResource; }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColorResource = resId;
        updateTabStyles();
    }

    public void setTabTypefaceStyle(int style) {
        tabTypefaceStyle = style;
        updateTabStyles();
    }

    public int getSelectedPosition() { return selectedPosition; }

    /**
     * Only the text colours follow this; the indicator keeps drawing at currentPosition.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        updateTabStyles();
    }
}
