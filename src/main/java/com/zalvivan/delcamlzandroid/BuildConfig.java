package com.zalvivan.delcamlzandroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
