/*
 * Draws one or more lines of text at a fixed 28sp size, padded by a third of the text size on
 * every side, with an optional rounded background and a border while touched. Its measured size
 * follows the text, so setters that change line widths request a layout, while colour changes only
 * redraw. As a touch listener it moves itself by translation, keeping the finger's offset from the
 * point where the drag began.
 */
package com.valrelin.marriagevideomaker.photoeditor.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

// A text over the picture, in its typeface and colour, on a rounded box when it has a background
// colour. The user drags it; while touched it shows a border, which lifting the finger or an
// ACTION_CANCEL takes away.
public class TextStickerView extends View implements View.OnTouchListener {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    /**
     * Never empty: it holds one empty line by default, so the view still has height.
     */
    private String[] lines = {""};
    /**
     * Zero means no background box is drawn.
     */
    private int backTextColor = 0;
    private boolean selected = false;
    private float downX, downY;

    public TextStickerView(Context context) {
        super(context);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        // With a text size of 84 px (28sp where the scaled density is 3), the padding is 28 px and
        // the border stroke is 7 px.
        padding = textPaint.getTextSize() / 3;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(padding / 4);
        borderPaint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        // The -1 limit keeps trailing empty lines, so "Hi\n" measures as two rows.
        lines = text.split("\n", -1);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTypefaceN(Typeface typeface) {
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setBackTextColor(int color) {
        backTextColor = color;
        backPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Width is the widest line plus padding on both sides;
        // height is one font spacing per line plus padding top and bottom.
        float width = 0;
        for (String line : lines)
            width = Math.max(width, textPaint.measureText(line));
        setMeasuredDimension(Math.round(width + 2 * padding), Math.round(lines.length * textPaint.getFontSpacing() + 2 * padding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        if (backTextColor != 0)
            canvas.drawRoundRect(box, padding, padding, backPaint);
        // ascent() is negative, so the first baseline sits one ascent below the top padding.
        float baseline = padding - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, padding, baseline, textPaint);
            baseline += textPaint.getFontSpacing();
        }
        if (selected)
            canvas.drawRect(box, borderPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = true;
                // Stores the finger's offset from the current translation, so the sticker doesn't
                // jump under the finger on the first move.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                // Puts the sticker above its siblings while it is dragged.
                bringToFront();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downX);
                setTranslationY(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = false;
                break;
        }
        // Redraws to show the border on down and remove it on up.
        invalidate();
        // Consuming every event keeps the following moves and the up arriving here.
        return true;
    }
}
