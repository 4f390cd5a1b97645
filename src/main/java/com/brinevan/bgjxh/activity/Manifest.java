/*
 * Exposes the app's JPush message permission name as a string constant.
 */
package com.brinevan.bgjxh.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.brinevan.bgjxh.permission.JPUSH_MESSAGE";
    }
}
