/*
 * Keeps the application Context in a static field set in onCreate, so getContext returns null
 * until the Application has been created.
 */
package com.quadevan.libary.base;

import android.app.Application;
import android.content.Context;

/**
 * 全局Application，提供全局Context
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
