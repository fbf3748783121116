/*
 * Throttles taps with one static timestamp that every caller shares.
 */
package com.qm.sdk.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within MIN_CLICK_DELAY_TIME of the last accepted one counts as fast.
 */
public class FastClickUtils {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * -1 means no tap has been accepted yet, so the first tap is never fast.
     */
    private static long lastClickTime = -1;

    /**
     * True when this tap comes within 500 ms (SystemClock.elapsedRealtime) of the last accepted
     * tap; otherwise the tap is accepted and false is returned.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected tap leaves lastClickTime alone. Taps at 1000, 1400 and 1600 ms return false,
        // true, false, because 1600 - 1000 = 600.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
