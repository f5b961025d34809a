/*
 * Follows a touch stream passed in through onTouchEvent. The second finger going down measures a
 * starting span and asks the listener to begin. Each later move re-measures and calls onScale, and
 * any finger lifting or a cancel ends the gesture. Focus and span live in fields that the listener
 * reads through the getters during its callbacks. The value onScaleBegin returns decides whether
 * moves are reported at all.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.view.MotionEvent;
import android.view.View;

// Two-finger pinch and turn on a view. The scale factor and the span vector compare the fingers with
// where they were when the listener last consumed an onScale (returned true), or when the gesture began.
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        boolean onScale(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    /**
     * Accepts every gesture but never consumes a scale, so the factor keeps comparing against the
     * span at gesture start.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener listener;
    private final Vector2D currentSpan = new Vector2D();
    /**
     * previousSpanLength is the divisor of the scale factor. It moves only when a gesture begins
     * or when onScale returns true.
     */
    private float focusX, focusY, previousSpanLength, currentSpanLength;
    private boolean inProgress;

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Only exactly two pointers start a gesture; a third finger going down neither restarts
        // nor ends it.
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
            measure(event);
            // Equal spans make the factor 1 while onScaleBegin runs.
            previousSpanLength = currentSpanLength;
            inProgress = listener.onScaleBegin(view, this);
        } else if (action == MotionEvent.ACTION_MOVE && inProgress && event.getPointerCount() >= 2) {
            measure(event);
            // Consuming moves the reference, so the next factor is relative to this move. E.g.
            // spans 100, 120, 150 with onScale returning false then true give factors 1.2 then
            // 1.5, and the next reference is 150.
            if (listener.onScale(view, this))
                previousSpanLength = currentSpanLength;
        } else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) && inProgress) {
            inProgress = false;
            listener.onScaleEnd(view, this);
        }
        // Reports every event as handled, including those that belong to no gesture.
        return true;
    }

    private void measure(MotionEvent event) {
        // Uses pointer indexes, not ids. The span points from the first finger to the second, so
        // its angle changes as the fingers turn.
        float x0 = event.getX(0), y0 = event.getY(0), x1 = event.getX(1), y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
        currentSpan.set(x1 - x0, y1 - y0);
        currentSpanLength = currentSpan.length();
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public float getScaleFactor() {
        // Returns 1 when the starting span is zero (both fingers at one point) instead of an
        // infinite or NaN factor.
        return previousSpanLength > 0 ? currentSpanLength / previousSpanLength : 1;
    }

    /**
     * This is the live instance that each measure overwrites, so a caller keeping it across events
     * must copy its values.
     */
    public Vector2D getCurrentSpanVector() {
        return currentSpan;
    }
}
