package com.valrelin.marriagevideomaker.slideshow;

public enum THEMES {
    Shine
}
