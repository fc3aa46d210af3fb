// Stand-in for Tencent Bugly (com.tencent.bugly:crashreport_upgrade), a crash and upgrade service that can't run under Robolectric: only the members this app calls.
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.beta.Beta;

public class Bugly {
    /** No crash reports are sent anywhere; the upgrade side keeps the context for its checks. */
    public static void init(Context context, String appId, boolean debug) {
        Beta.init(context, debug);
    }
}
