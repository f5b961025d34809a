/*
 * Keeps one Matrix from bitmap to view coordinates that drawing, hit tests and gestures all share.
 * ACTION_DOWN picks a mode or declines, a second pointer switches to PINCH, each ACTION_MOVE
 * applies the change since the last stored event, and ACTION_UP or ACTION_CANCEL ends the gesture.
 * Nothing draws or takes touches before setBitmap.
 */
package com.valrelin.marriagevideomaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

// An image sticker over the picture: drag it, pinch or pull its lower-right handle to scale and rotate
// it, and tap its upper-left handle to delete it. Border and handles show only in edit mode.
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handle = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp in pixels: at density 3 it is 42 px, giving a 7 px border and a 63 px hit radius
     * around each handle.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    private OperationListener operationListener;
    /**
     * placed stops later size changes from resetting a moved sticker; setBitmap clears it.
     */
    private boolean inEdit, placed;
    private int mode = NONE;
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        handleRadius = 14 * getResources().getDisplayMetrics().density;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(handleRadius / 6);
        border.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        // Places the new bitmap at once if the view is laid out; before layout the width is 0, and
        // placement waits for the framework's own call.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    // the bitmap's corners on the view: left-top, right-top, right-bottom, left-bottom
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private float[] center() {
        float[] point = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    // once the view has its size, the sticker starts in its middle at half its size
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (placed || bitmap == null || width == 0)
            return;
        // E.g. a 400x200 bitmap in a 1000x800 view gives scale min(1.25, 2) = 1.25, so it is drawn
        // 500x250 at offset (250, 275).
        float scale = Math.min(width / 2f / bitmap.getWidth(), height / 2f / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null)
            return;
        canvas.drawBitmap(bitmap, matrix, paint);
        if (inEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2)
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], border);
            // Red marks the delete corner and blue the scale-and-rotate handle, matching the tests
            // in onTouchEvent.
            handle.setColor(Color.RED);
            canvas.drawCircle(c[0], c[1], handleRadius, handle);
            handle.setColor(Color.BLUE);
            canvas.drawCircle(c[4], c[5], handleRadius, handle);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap space so the rectangle test follows rotation and scale.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        // Unindexed getX and getY read the first pointer, which a drag follows.
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = corners();
                // Delete is tested before the handle and the body, so it wins on a sticker smaller
                // than the hit circles.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (operationListener != null)
                        operationListener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    mode = HANDLE;
                    float[] center = center();
                    // Starting values, so the first move applies only its own change.
                    lastDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    lastAngle = angle(center[0], center[1], x, y);
                } else if (inside(x, y)) {
                    mode = DRAG;
                    bringToFront();
                    if (operationListener != null) {
                        operationListener.onTop(this);
                        operationListener.onEdit(this);
                    }
                } else {
                    // A declined ACTION_DOWN gets no further events of the gesture, leaving the
                    // touch to views below.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch is measured between pointers 0 and 1; a third pointer doesn't restart
                // it.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    lastDistance = distance(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == HANDLE) {
                    float[] center = center();
                    float distance = (float) Math.hypot(x - center[0], y - center[1]), angle = angle(center[0], center[1], x, y);
                    // The guard avoids dividing by zero. Moving from 100 px to 150 px off the
                    // center, at 0 then 30 degrees, scales by 1.5 and turns 30 degrees.
                    if (lastDistance > 0)
                        matrix.postScale(distance / lastDistance, distance / lastDistance, center[0], center[1]);
                    matrix.postRotate(angle - lastAngle, center[0], center[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    float[] center = center();
                    float distance = distance(event), angle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    if (lastDistance > 0)
                        matrix.postScale(distance / lastDistance, distance / lastDistance, center[0], center[1]);
                    matrix.postRotate(angle - lastAngle, center[0], center[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                // Claims leftover actions, such as a lifted extra pointer, only mid-gesture.
                return mode != NONE;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // From -180 to 180 degrees, growing clockwise on screen as postRotate does; a jump from
        // 179 to -179 gives -358, the same turn as +2.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }
}
