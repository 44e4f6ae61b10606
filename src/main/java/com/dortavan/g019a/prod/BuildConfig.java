package com.dortavan.g019a.prod;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
