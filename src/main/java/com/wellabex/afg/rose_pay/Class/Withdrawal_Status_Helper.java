package com.wellabex.afg.rose_pay.Class;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.wellabex.afg.rose_pay.R;

/**
 * Text colour (a resolved colour, not a resource id) for a withdrawal status.
 */
public class Withdrawal_Status_Helper {

    public static int getColor(Context context, String status) {
        int color;
        if ("success".equals(status)) {
            color = R.color.status_success;
        } else if ("rejected".equals(status)) {
            color = R.color.status_canceled;
        } else if ("pending".equals(status)) {
            color = R.color.status_pending;
        } else {
            color = R.color.grey_font;
        }
        return ContextCompat.getColor(context, color);
    }
}
