package com.fc.center.fone_40990_1944163142;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
