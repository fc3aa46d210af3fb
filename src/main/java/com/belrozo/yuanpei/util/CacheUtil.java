/*
 * Walks the internal cache directory, and the external one when external storage is mounted.
 * getCacheSize sums file lengths recursively and formats the total with one decimal and a binary
 * unit, while clearCache empties both directories but keeps the directories themselves.
 */
package com.belrozo.yuanpei.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's caches (internal cache dir, plus the external one when mounted).
 */
public class CacheUtil {

    public static String getCacheSize(Context context) throws Exception {
        long size = sizeOf(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return format(size);
    }

    public static void clearCache(Context context) {
        delete(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            delete(context.getExternalCacheDir());
        }
    }

    /**
     * A null or missing file counts 0. listFiles returns null for a plain file, so its length is
     * used, and a directory adds up its children.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    // Empties a directory but keeps the directory itself.
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty directory; a
            // failed delete is ignored.
            delete(child);
            child.delete();
        }
    }

    private static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1536 bytes gives 1.5KB,
        // 512 gives 512.0B, and larger totals stay in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
