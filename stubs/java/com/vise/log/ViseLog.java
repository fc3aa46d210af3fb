// Stand-in for ViseLog (com.vise.xiaoyaoyou:viselog), not served by any registry: only the members this app calls.
package com.vise.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ViseLog {
    private static final LogConfig CONFIG = new LogConfig();
    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();
    private static final Pattern TOKEN = Pattern.compile("%([dtc])(\\{([^}]*)\\})?");

    private ViseLog() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    /** One tree per class: planting again (a new Application in the same process) replaces the old one. */
    public static synchronized void plant(Tree tree) {
        for (Tree t : TREES) {
            if (t.getClass() == tree.getClass()) {
                TREES.remove(t);
            }
        }
        TREES.add(tree);
    }

    public static void d(Object msg) {
        log(Log.DEBUG, msg);
    }

    public static void i(Object msg) {
        log(Log.INFO, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, msg);
    }

    private static void log(int priority, Object msg) {
        if (!CONFIG.allowLog || priority < CONFIG.level || TREES.isEmpty()) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        if (CONFIG.formatTag != null && !CONFIG.formatTag.isEmpty()) {
            text = header() + " " + text;
        }
        if (CONFIG.showBorders) {
            text = "┌────────────────\n│ " + text.replace("\n", "\n│ ") + "\n└────────────────";
        }
        for (Tree tree : TREES) {
            tree.log(priority, CONFIG.tagPrefix, text);
        }
    }

    private static String header() {
        Matcher m = TOKEN.matcher(CONFIG.formatTag);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String arg = m.group(3);
            String value;
            if ("d".equals(m.group(1))) {
                value = new SimpleDateFormat(arg != null ? arg : "HH:mm:ss", Locale.US).format(new Date());
            } else if ("t".equals(m.group(1))) {
                value = Thread.currentThread().getName();
            } else {
                value = caller();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String caller() {
        for (StackTraceElement el : new Throwable().getStackTrace()) {
            if (!el.getClassName().startsWith("com.vise.log.")) {
                String name = el.getClassName();
                return name.substring(name.lastIndexOf('.') + 1) + "." + el.getMethodName();
            }
        }
        return "";
    }
}
