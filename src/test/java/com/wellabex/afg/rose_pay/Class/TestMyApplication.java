package com.wellabex.afg.rose_pay.Class;

import androidkeystore.AndroidKeyStoreProvider;

/** Robolectric uses this in place of MyApplication: installs the key store stand-in first. */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        super.onCreate();
    }
}
