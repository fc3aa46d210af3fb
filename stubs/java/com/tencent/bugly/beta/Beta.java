// Stand-in for Tencent Bugly's upgrade service (com.tencent.bugly:crashreport_upgrade), which can't be reached here: only the members this app calls.
package com.tencent.bugly.beta;

import android.content.Context;
import android.widget.Toast;

public class Beta {
    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static int largeIconId;
    public static int smallIconId;
    public static int upgradeDialogLayoutId;
    private static Context context;

    public static void init(Context context, boolean debug) {
        Beta.context = context.getApplicationContext();
    }

    /** A manual check: no upgrade service answers here, so there is never a newer version to offer. */
    public static void checkUpgrade() {
        if (context != null) {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
