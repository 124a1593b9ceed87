/*
 * Sleeps the calling thread for a random time below timer milliseconds, since Math.random stays
 * under 1. Any exception, including interruption, is swallowed.
 */
package com.samsung.util;

/**
 * Timer
 */
public final class TimerUtil {

    /**
     * "wait" for a random amount of time up to timer milliseconds.
     */
    public static final void waitRandom(int timer) {
        int time = (int) (Math.random() * timer);
        try {
            Thread.sleep(time);
        } catch (Exception err) {
        }
    }

}
