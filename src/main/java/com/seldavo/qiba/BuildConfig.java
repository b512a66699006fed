package com.seldavo.qiba;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
