/*
 * Touch picks the thumb nearer the finger on down and drags it on move without letting it cross
 * the other. The listener hears both values only on up. setAbsoluteMinMax must come before any
 * setSelected or getSelected call, since those convert through the absolute bounds. Because the
 * selection is kept as fractions, new absolute bounds leave the thumbs in place and change the
 * values they read as.
 */
package com.valrelin.marriagevideomaker.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

// A bar with two thumbs that choose a range between an absolute minimum and maximum; the values
// keep the Number type of the absolute ones.
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The radius is 10 dp in pixels. It also insets both ends of the track, so thumbs at 0 and 1
     * are drawn fully inside the view.
     */
    private final float thumbRadius;
    private T absoluteMin, absoluteMax;
    private double selectedMin = 0, selectedMax = 1;   // as parts of the absolute range
    /**
     * Chosen on ACTION_DOWN and kept for the moves that follow.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setAbsoluteMinMax(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // part clamps the value to the absolute range, and the result is kept at or below the max
        // thumb. E.g. with range 0..100 and max at 40, setting min to 60 gives 40, so when both
        // thumbs move up, set the max first.
        selectedMin = Math.min(part(value), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(part(value), selectedMin);
        invalidate();
    }

    public T getSelectedMinValue() {
        return value(selectedMin);
    }

    public T getSelectedMaxValue() {
        return value(selectedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double part(T value) {
        double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // A zero or inverted range maps every value to 0, which avoids dividing by zero.
        return range <= 0 ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - absoluteMin.doubleValue()) / range));
    }

    @SuppressWarnings("unchecked")
    private T value(double part) {
        double value = absoluteMin.doubleValue() + part * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Integer)
            return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long)
            return (T) Long.valueOf(Math.round(value));
        if (absoluteMin instanceof Float)
            return (T) Float.valueOf((float) value);
        return (T) Double.valueOf(value);
    }

    private float x(double part) {
        // Maps a fraction to a pixel x between the inset ends; e.g. width 220 with radius 10 puts
        // part 0.5 at 10 + 0.5*200 = 110.
        return (float) (thumbRadius + part * (getWidth() - 2 * thumbRadius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec; the wanted height of three thumb radii is resolved
        // against its spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The full track is drawn in gray first, then the selected segment and both thumbs are
        // drawn in pink over it.
        canvas.drawLine(x(0), y, x(1), y, paint);
        paint.setColor(Color.rgb(233, 30, 99));
        canvas.drawLine(x(selectedMin), y, x(selectedMax), y, paint);
        canvas.drawCircle(x(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(x(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the bounds are set, or while disabled, leaves the touch to other
        // views.
        if (absoluteMin == null || !isEnabled())
            return false;
        // The inverse of x(), clamped to 0..1, so dragging past an end pins the thumb there.
        double part = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties, such as both thumbs at one spot, go to the max thumb.
                draggingMin = Math.abs(part - selectedMin) < Math.abs(part - selectedMax);
                // Keeps a scrolling parent from taking the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            // Down falls through to move, so the chosen thumb jumps to the finger at once.
            case MotionEvent.ACTION_MOVE:
                if (draggingMin)
                    selectedMin = Math.min(part, selectedMax);
                else
                    selectedMax = Math.max(part, selectedMin);
                invalidate();
                return true;
            // Only the final values are reported when the finger lifts. ACTION_CANCEL falls to
            // default and reports nothing.
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                return true;
            default:
                return true;
        }
    }
}
