// Stand-in for Tencent Bugly's crash reporting (com.tencent.bugly:crashreport_upgrade): only the members this app calls.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /** Crashes go to the platform's own handler; there is no report server here. */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
