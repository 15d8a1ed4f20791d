package com.zendanix.jsls.egame;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
