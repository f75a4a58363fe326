/*
 * Drops repeated taps across the whole app: a call counts as a double click when it comes within
 * 500 ms of the previous call, and the single timestamp is shared by all callers.
 */
package com.teldevio.home.utils;

public class NoDoubleClickUtils {
    private static long lastClickTime;

    private static final int SPACE_TIME = 500;

    public static void initLastClickTime()
    {
        lastClickTime = 0;
    }

    /**
     * For example, with calls at 0, 300 and 900 ms, the second returns true and the third false,
     * since 600 is more than 500. A gap of exactly 500 still counts as a double click.
     */
    public static synchronized boolean isDoubleClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) > SPACE_TIME) {
            flag = false;
        }
        // Updated even when the call reports a double click, so a steady run of fast taps keeps
        // being rejected.
        lastClickTime = currentClickTime;
        return flag;
    }
}
