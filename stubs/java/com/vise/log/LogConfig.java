// Stand-in for ViseLog (com.vise.xiaoyaoyou:viselog), not served by any registry: only the members this app calls.
package com.vise.log;

import android.util.Log;

public class LogConfig {
    boolean allowLog;
    boolean showBorders;
    String tagPrefix = "ViseLog";
    String formatTag;
    int level = Log.VERBOSE;

    LogConfig() {
    }

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public LogConfig configShowBorders(boolean showBorders) {
        this.showBorders = showBorders;
        return this;
    }

    public LogConfig configTagPrefix(String tagPrefix) {
        this.tagPrefix = tagPrefix;
        return this;
    }

    /** Header put before each message: %d{date pattern}, %t thread name, %c{..} calling class. */
    public LogConfig configFormatTag(String formatTag) {
        this.formatTag = formatTag;
        return this;
    }

    public LogConfig configLevel(int level) {
        this.level = level;
        return this;
    }
}
