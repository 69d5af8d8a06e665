// Small working replacement for NumberPickerView (cn.carbswang.android.numberpickerview), which no
// registry serves: not the library's code, only the members the app calls. A vertical wheel: the
// selected value is drawn in the middle with its neighbours above and below and a hint (unit) to
// its right; dragging moves one value per row height; listeners hear each change.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int SHOWN_ROWS = 5;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private String hintText;
    private OnValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private int downValue;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getMinValue() { return minValue; }

    public int getMaxValue() { return maxValue; }

    public int getValue() { return value; }

    public String[] getDisplayedValues() { return displayedValues; }

    public void setMinValue(int min) {
        minValue = min;
        if (value < min) value = min;
        invalidate();
    }

    public void setMaxValue(int max) {
        maxValue = max;
        if (value > max) value = max;
        invalidate();
    }

    public void setValue(int v) {
        value = Math.max(minValue, Math.min(maxValue, v));
        invalidate();
    }

    public void setDisplayedValues(String[] values) {
        displayedValues = values;
        invalidate();
    }

    /** New labels; the range becomes 0 until values.length and the value is kept within it. */
    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        minValue = 0;
        maxValue = Math.max(0, values.length - 1);
        setValue(value);
    }

    public void setHintText(String hint) {
        hintText = hint;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangeListener l) {
        listener = l;
    }

    /** Moves from [fromValue] to [toValue]; the listener hears of it only when [needRespond]. */
    public void smoothScrollToValue(int fromValue, int toValue, boolean needRespond) {
        // The value jumps straight to toValue with no scrolling animation, unlike the library's
        // picker, which scrolls there over time.
        setValue(fromValue);
        int old = value;
        setValue(toValue);
        if (needRespond && old != value) notifyChange(old, value);
    }

    protected void notifyChange(int oldVal, int newVal) {
        if (listener != null) listener.onValueChange(this, oldVal, newVal);
    }

    private String label(int v) {
        if (displayedValues != null && v - minValue >= 0 && v - minValue < displayedValues.length) {
            return displayedValues[v - minValue];
        }
        return String.valueOf(v);
    }

    private float rowHeight() {
        return Math.max(1f, getHeight() / (float) SHOWN_ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -SHOWN_ROWS / 2; i <= SHOWN_ROWS / 2; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) continue;
            paint.setColor(i == 0 ? Color.rgb(0x02, 0x20, 0x47) : Color.rgb(0xA4, 0xAE, 0xBD));
            canvas.drawText(label(v), cx, cy + i * row - (paint.ascent() + paint.descent()) / 2, paint);
        }
        if (hintText != null) {
            paint.setColor(Color.rgb(0x02, 0x20, 0x47));
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(hintText, cx + paint.measureText(label(value)) / 2 + 8, cy - (paint.ascent() + paint.descent()) / 2, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int old = value;
                // A drag moves the value by whole rows only while the finger moves; there is no
                // fling after release, unlike the library's wheel, which keeps scrolling after a
                // fast swipe.
                setValue(downValue - Math.round((event.getY() - downY) / rowHeight()));
                if (old != value) notifyChange(old, value);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
