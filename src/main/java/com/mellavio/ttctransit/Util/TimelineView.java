/*
 * Draws a stop's marker as a vertical bar through the view's centre with a dot on it. setPosition
 * stores the row's place among total rows and the line colour, then repaints. The first row's bar
 * starts at the dot, the last row's bar ends there, and the dots on those two rows are larger.
 */
package com.mellavio.ttctransit.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The marker beside a stop in a line's stop list: a dot on the line's vertical track. The first
 * stop's track starts at the dot, the last stop's ends there, and the first and last dots are
 * drawn larger than the middle ones.
 */
public class TimelineView extends View {
    private int position;
    private int total;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position, int total, int color) {
        this.position = position;
        this.total = total;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // The bar is an eighth of the view's width.
        float track = getWidth() / 8f;
        boolean first = position == 0;
        // When total is 1, position 0 counts as both first and last, so the bar runs from y to y,
        // has no height, and only the large dot is drawn.
        boolean last = position == total - 1;
        canvas.drawRect(x - track / 2, first ? y : 0, x + track / 2, last ? y : getHeight(), paint);
        // The end dots use a third of the width as their radius, and the middle dots use a fifth.
        canvas.drawCircle(x, y, first || last ? getWidth() / 3f : getWidth() / 5f, paint);
    }
}
