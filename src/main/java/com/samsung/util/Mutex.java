/*
 * Flag-based lock: lock waits until syncLock is clear, then sets it, and unlock clears it and
 * wakes every waiter. It is not reentrant, so a thread that locks twice blocks itself.
 */
package com.samsung.util;

/**
 * Thread locking object. Used for blocking resources in async situations.
 *
 */
public class Mutex {
    private boolean syncLock = false;

    synchronized public void lock() {
        while (syncLock) {
            try {
                wait();
            } catch (Exception e) {
                com.samsung.api.Debugs.warning(e);
            }
        }
        syncLock = true;
    }

    synchronized public void unlock() {
        syncLock = false;
        notifyAll();
    }
}
