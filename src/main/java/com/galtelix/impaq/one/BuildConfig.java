package com.galtelix.impaq.one;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
