/*
 * Paints the selection bar as a filled, anti-aliased rectangle. Its top and bottom are fixed at
 * construction from the view's measured height, and each drawIndicator call supplies only the left
 * and right edges.
 */
package com.netease.addresspick.address.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class TabViewHelper {
    private Paint paint;
    private RectF rectF;

    public TabViewHelper(int color, int indicatorHeight, int measuredHeight) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        rectF = new RectF();
        rectF.top = measuredHeight - indicatorHeight;
        rectF.bottom = measuredHeight;
    }

    public void drawIndicator(Canvas canvas, int start, int end) {
        rectF.left = start;
        rectF.right = end;
        canvas.drawRect(rectF, paint);
    }
}
