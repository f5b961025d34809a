package com.valrelin.marriagevideomaker.photoeditor.effect;

public class EffectGeneralValues {
    // CGE filter configs, one per effect in the list; the first keeps the picture as it is
    public static String[] EFFECT_CONFIGS = {
            "",
            "@adjust saturation 0",
            "@adjust brightness 0.15 @adjust contrast 1.2",
            "@adjust saturation 1.6",
            "@adjust hue 30",
            "@adjust exposure 0.4",
            "@adjust contrast 1.5 @adjust saturation 0.6",
            "@curve RGB(0, 0)(128, 150)(255, 255)",
    };
}
