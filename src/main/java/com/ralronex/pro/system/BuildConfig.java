package com.ralronex.pro.system;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
