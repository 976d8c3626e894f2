package com.wellabex.afg.rose_pay.Class;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

/**
 * The application object: starts OneSignal (login sends its push subscription id) and holds the
 * one Volley queue every screen uses.
 */
public class MyApplication extends Application {
    // Placeholder: the app id of the project's OneSignal account goes here.
    private static final String ONESIGNAL_APP_ID = "00000000-0000-0000-0000-000000000000";

    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }
}
