/*
 * Draws a one-line picker of 2*sideItems+1 equal slots across the view's width, with the selected
 * value in the middle slot and its neighbours in the slots on each side. A tap that lifts over a
 * filled slot makes that slot's value the selection and reports its index to the listener. onDraw
 * and onTouchEvent use the same slot arithmetic, so what is drawn in a slot is what a tap there
 * selects. setValues always resets the selection to 0, and both setters invalidate so the row is
 * repainted.
 */
package com.mellavio.ttctransit.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of values with the selected one in the middle and sideItems values on each side.
 * Tapping a value selects it and tells the listener.
 */
public class HorizontalPicker extends View {
    private CharSequence[] values = new CharSequence[0];
    private int sideItems = 1;
    private int selectedItem;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public HorizontalPicker(Context context) {
        super(context);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(CharSequence[] values) {
        this.values = values;
        selectedItem = 0;
        invalidate();
    }

    public void setSideItems(int sideItems) {
        this.sideItems = sideItems;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    private float slotWidth() {
        // Each slot gets an equal share of the width; for example, a width of 300 with sideItems 1
        // gives 3 slots of 100 px.
        return getWidth() / (float) (2 * sideItems + 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Maps the slot under the finger to a value index, with the middle slot standing for
            // selectedItem. For example, with width 300, sideItems 1 and selectedItem 4, a tap at
            // x=250 falls in slot 2, so the index is 4+2-1=5.
            int index = selectedItem + (int) (event.getX() / slotWidth()) - sideItems;
            // Taps on empty slots past either end of the values, and taps on the selected slot
            // itself, change nothing and do not call the listener.
            if (index >= 0 && index < values.length && index != selectedItem) {
                selectedItem = index;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            }
        }
        // Every event is consumed, including ACTION_DOWN, which Android requires before it
        // delivers the later ACTION_UP that this method acts on.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is half the view's height, and its baseline sits at 65% of the height.
        paint.setTextSize(getHeight() / 2f);
        for (int slot = 0; slot < 2 * sideItems + 1; slot++) {
            // Same index arithmetic as onTouchEvent: slot sideItems is the selected value, and the
            // slots on either side step one value away each.
            int index = selectedItem + slot - sideItems;
            // Slots before the first value or past the last one are left blank, so near either end
            // the row is lopsided.
            if (index < 0 || index >= values.length) {
                continue;
            }
            paint.setColor(index == selectedItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(values[index].toString(), slotWidth() * (slot + 0.5f), getHeight() * 0.65f, paint);
        }
    }
}
