package com.valrelin.marriagevideomaker.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

// The transitions of the slideshow themes. A transition has ANIMATED_FRAME frames, from the first
// picture at frame 0 to the second at the last frame.
public class FinalMaskBitmap {
    public static final int ANIMATED_FRAME = 22;
    private static final int LAST_FRAME = ANIMATED_FRAME - 1;

    // the effects here keep no state from one transition to the next
    public static void reintRect() {
    }

    public enum MaskEffect {
        // a mask effect: the second picture shows through a circle that grows from the middle
        CIRCLE_IN {
            @Override
            public Bitmap createMask(int width, int height, int frame) {
                Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                float radius = (float) Math.hypot(width, height) / 2 * frame / LAST_FRAME;
                new Canvas(mask).drawCircle(width / 2f, height / 2f, radius, paint);
                return mask;
            }
        },
        // a custom effect: the second picture pushes the first out to the left
        SLIDE_LEFT {
            @Override
            public boolean isCustomTransition() {
                return true;
            }

            @Override
            public Bitmap getMask(Bitmap from, Bitmap to, int frame) {
                Bitmap result = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                float shift = (float) from.getWidth() * frame / LAST_FRAME;
                canvas.drawBitmap(from, -shift, 0, null);
                canvas.drawBitmap(to, from.getWidth() - shift, 0, null);
                return result;
            }
        };

        public boolean isCustomTransition() {
            return false;
        }

        // mask effects: what is opaque in the mask shows the second picture
        public Bitmap createMask(int width, int height, int frame) {
            throw new UnsupportedOperationException(name() + " draws whole frames");
        }

        // custom effects: called once before the frames of a transition
        public void initBitmaps(Bitmap from, Bitmap to) {
        }

        // custom effects: the whole frame
        public Bitmap getMask(Bitmap from, Bitmap to, int frame) {
            throw new UnsupportedOperationException(name() + " draws masks");
        }
    }
}
