package com.valvirex.quranin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
