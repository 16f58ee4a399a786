package com.sysavan.mora;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
