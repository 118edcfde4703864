package com.lanmevik.simbiont;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
