/*
 * Keeps one process-wide counter behind static synchronized methods: callers increment it per
 * request and decrement it per finish, and it never drops below zero.
 */
package com.belrozo.yuanpei.util.loading;

/**
 * Counts the requests in flight behind the shared LoadingDialog, so that only the last one dismisses it.
 */
public class LoadingDialogManager {
    private static int count;

    public static synchronized void increment() {
        count++;
    }

    public static synchronized void decrement() {
        if (count > 0) {
            count--;
        }
    }

    public static synchronized int getCount() {
        return count;
    }
}
