package com.valrelin.marriagevideomaker.photoframe;

import android.graphics.PointF;

public class Vector2D extends PointF {

    public Vector2D() {
    }

    // the angle in degrees that turns vector1 into vector2
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        double from = Math.atan2(vector1.y, vector1.x), to = Math.atan2(vector2.y, vector2.x);
        return (float) Math.toDegrees(to - from);
    }
}
