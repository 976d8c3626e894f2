package com.wellabex.afg.rose_pay.Class;

/**
 * Remembers, for the running process, that the fingerprint must be asked for before the app is
 * used; BaseActivity asks while the lock is required.
 */
public class LockManager {
    private static boolean lockRequired;

    public static void requireLock() {
        lockRequired = true;
    }

    public static boolean isLockRequired() {
        return lockRequired;
    }

    public static void unlock() {
        lockRequired = false;
    }
}
