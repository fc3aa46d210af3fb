// Stand-in for badoo Android Weak Handler (com.badoo.mobile:android-weak-handler), not served by any registry: only the members this app calls.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

/** Posts to the main looper; removeCallbacksAndMessages(null) drops everything still pending. */
public class WeakHandler {
    /**
     * Runnables are held strongly here, unlike the library, which keeps weak references to them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
