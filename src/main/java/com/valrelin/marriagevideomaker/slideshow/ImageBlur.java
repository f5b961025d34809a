package com.valrelin.marriagevideomaker.slideshow;

import android.graphics.Bitmap;

public class ImageBlur {

    // A box blur of the given radius, horizontal then vertical. With canReuseInBitmap the bitmap
    // itself is blurred and returned; otherwise a blurred copy is returned.
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] line = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++)
            blurLine(pixels, y * width, 1, width, radius, line);
        for (int x = 0; x < width; x++)
            blurLine(pixels, x, width, height, radius, line);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // averages each pixel of a row or column with its neighbours within radius
    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] line) {
        for (int i = 0; i < length; i++)
            line[i] = pixels[start + i * step];
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        for (int i = -radius; i < length + radius; i++) {
            int in = i + radius, out = i - radius - 1;
            if (in < length) {
                int c = line[in];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            if (out >= 0) {
                int c = line[out];
                a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                count--;
            }
            if (i >= 0 && i < length)
                pixels[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
        }
    }
}
