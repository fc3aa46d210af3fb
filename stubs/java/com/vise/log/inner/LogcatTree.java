// Stand-in for ViseLog (com.vise.xiaoyaoyou:viselog), not served by any registry: only the members this app calls.
package com.vise.log.inner;

import android.util.Log;

import com.vise.log.Tree;

public class LogcatTree implements Tree {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
