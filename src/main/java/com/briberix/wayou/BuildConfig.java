package com.briberix.wayou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
