/*
 * Lays out child 0 above a 120dp strip, and child 1, the panel, at a top computed from
 * slideOffset. That offset runs from 0 (only the strip shows) to 1 (the panel covers the layout).
 * A touch that goes down on the drag view is intercepted on its first move; moves then change
 * slideOffset and report it to listeners, and lifting the finger snaps the panel to expanded or
 * collapsed. setPanelState jumps straight to a state. Every state change reaches all listeners
 * through changeState, and every offset change requests a new layout, which is where the panel
 * actually moves.
 */
package com.valrelin.marriagevideomaker.slideshow.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Two children: the main content, and a panel under it that shows its top when collapsed, half of
// the layout when anchored and all of it when expanded. The user drags the panel by its drag view.
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private final List<PanelSlideListener> listeners = new ArrayList<>();
    /**
     * 120dp in pixels: 360 px at a density of 3.
     */
    private final int collapsedHeight;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset = 0;   // 0 collapsed, 1 expanded
    private View dragView;
    private boolean dragging;
    private float lastY;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapsedHeight = Math.round(120 * getResources().getDisplayMetrics().density);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * DRAGGING comes only from touch, and an unchanged state sends no event. COLLAPSED and HIDDEN
     * both set the offset to 0; panelTop tells HIDDEN apart.
     */
    public void setPanelState(PanelState newState) {
        if (newState == PanelState.DRAGGING || newState == state)
            return;
        slideOffset = newState == PanelState.EXPANDED ? 1 : newState == PanelState.ANCHORED ? 0.5f : 0;
        changeState(newState);
        requestLayout();
    }

    /**
     * Listeners also get the previous state, and the panel passed to them is child 1.
     */
    private void changeState(PanelState newState) {
        PanelState previous = state;
        state = newState;
        for (PanelSlideListener listener : listeners)
            listener.onPanelStateChanged(getChildAt(1), previous, newState);
    }

    private int panelTop() {
        if (state == PanelState.HIDDEN)
            return getHeight();
        // With a height of 1920 and a strip of 360: offset 0 gives a top of 1560, 0.5 gives 780
        // and 1 gives 0.
        return Math.round(getHeight() - collapsedHeight - slideOffset * (getHeight() - collapsedHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The main content ends above the collapsed strip, so the collapsed panel doesn't cover
        // it. The panel gets the full height, so it fills the layout when expanded.
        int main = Math.max(0, height - collapsedHeight);
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(main, MeasureSpec.EXACTLY));
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, getChildAt(0).getMeasuredHeight());
        int top = panelTop();
        // The panel keeps its full height, so whatever lies below the layout's bottom falls
        // outside the layout.
        getChildAt(1).layout(0, top, r - l, top + getChildAt(1).getMeasuredHeight());
    }

    private boolean onDragView(MotionEvent event) {
        if (dragView == null)
            return false;
        Rect area = new Rect();
        dragView.getGlobalVisibleRect(area);
        // Tests the touch's raw coordinates against the drag view's visible rectangle, as
        // getGlobalVisibleRect returns it.
        return area.contains((int) event.getRawX(), (int) event.getRawY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Whether this gesture drags is decided once, on down. lastY starts there, so the first
        // move is measured from the touch point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragging = onDragView(event);
            lastY = event.getY();
        }
        // Downs and taps still pass to the children; only a move in a gesture that began on the
        // drag view is taken over.
        return dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves unconsumed any gesture that didn't start on the drag view.
        if (!dragging)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float range = getHeight() - collapsedHeight;
                // Moving the finger up raises the offset by the distance over the travel range:
                // with a range of 1560, 156 px up adds 0.1. The result is clamped to 0–1.
                slideOffset = Math.max(0, Math.min(1, slideOffset + (lastY - event.getY()) / range));
                lastY = event.getY();
                // DRAGGING is announced once per drag, not on every move.
                if (state != PanelState.DRAGGING)
                    changeState(PanelState.DRAGGING);
                for (PanelSlideListener listener : listeners)
                    listener.onPanelSlide(getChildAt(1), slideOffset);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A release snaps to one of two ends, never to ANCHORED: an offset of 0.6 expands,
                // and 0.5 or less collapses.
                PanelState end = slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED;
                slideOffset = end == PanelState.EXPANDED ? 1 : 0;
                changeState(end);
                requestLayout();
                return true;
            default:
                return true;
        }
    }
}
