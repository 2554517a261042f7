package com.lantenor.bof;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
