/*
 * Keeps one static holder of the application context, created by init and returned by getInstance,
 * which gives null until init has run. getVersionName reads the installed package's versionName
 * and returns "" when the package lookup fails.
 */
package com.belrozo.yuanpei.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Holds the application context for code that has no Activity at hand; MyApplication.onCreate calls init.
 */
public class AppContext {
    private static AppContext instance;
    private final Context context;

    private AppContext(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Stores getApplicationContext() of the argument, so an Activity passed in is not kept
        // alive by the static field.
        instance = new AppContext(context.getApplicationContext());
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
