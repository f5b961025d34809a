/*
 * Each constant bundles a thumbnail drawable, a raw music resource and the transition effects
 * given to its constructor, in order; getTheme returns that ordered list.
 */
package com.valrelin.marriagevideomaker.slideshow;

import com.valrelin.marriagevideomaker.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// The slideshow's themes: their transitions, taken in turn, their thumbnail and their default music.
public enum THEMES {
    Shine(R.drawable.theme_shine, R.raw.shine, FinalMaskBitmap.MaskEffect.CIRCLE_IN),
    Slide(R.drawable.theme_slide, R.raw.slide, FinalMaskBitmap.MaskEffect.SLIDE_LEFT);

    private final int themeDrawable;
    private final int musicResId;
    private final List<FinalMaskBitmap.MaskEffect> effects;

    THEMES(int themeDrawable, int musicResId, FinalMaskBitmap.MaskEffect... effects) {
        this.themeDrawable = themeDrawable;
        this.musicResId = musicResId;
        // The varargs array is wrapped read-only, so no caller of getTheme can change a theme's
        // effects.
        this.effects = Collections.unmodifiableList(Arrays.asList(effects));
    }

    public List<FinalMaskBitmap.MaskEffect> getTheme() {
        return effects;
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    public int getMusicResId() {
        return musicResId;
    }
}
