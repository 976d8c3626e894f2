/*
 * Shows a short-lived coloured banner over an activity's whole window. show inflates the banner
 * into the decor view and animates it to translationY 0 over 300 ms. After 4000 ms it slides the
 * banner up by its own height and removes it. success, error and warning only choose the colour.
 */
package com.wellabex.afg.rose_pay.Class;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellabex.afg.rose_pay.R;

public class TopAlert {

    public static void show(Activity activity, String title, String message, int bgColor) {
        // The decor view is the window's top-level ViewGroup, so the banner sits above the
        // activity's own content.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();

        // Inflate
        View alertView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_alert_top, rootView, false);

        LinearLayout root = alertView.findViewById(R.id.topAlertRoot);
        TextView txtTitle = alertView.findViewById(R.id.txtTitle);
        TextView txtMessage = alertView.findViewById(R.id.txtMessage);

        txtTitle.setText(title);
        txtMessage.setText(message);
        root.setBackgroundColor(bgColor);

        // Each call adds a separate view, so several quick calls leave several banners showing at
        // once.
        rootView.addView(alertView);

        alertView.post(() -> {
            alertView.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        });

        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one; getHeight is read only when the delay fires, after layout.
        new Handler().postDelayed(() -> {
            alertView.animate()
                    .translationY(-alertView.getHeight())
                    .setDuration(300)
                    .withEndAction(() -> rootView.removeView(alertView))
                    .start();
        }, 4000);
    }

    public static void success(Activity activity, String title, String message) {
        show(activity, title, message, Color.parseColor("#4CAF50"));
    }

    public static void error(Activity activity, String title, String message) {
        show(activity, title, message, Color.parseColor("#F44336"));
    }

    public static void warning(Activity activity, String title, String message) {
        show(activity, title, message, Color.parseColor("#FF9800"));
    }
}
