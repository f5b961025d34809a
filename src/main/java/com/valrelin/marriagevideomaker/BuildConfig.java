package com.valrelin.marriagevideomaker;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.valrelin.marriagevideomaker";
}
