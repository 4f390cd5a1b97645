package com.brinevan.bgjxh.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
