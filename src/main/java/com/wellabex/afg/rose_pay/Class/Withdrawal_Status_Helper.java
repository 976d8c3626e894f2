/*
 * Turns a withdrawal status code into a resolved colour int for text.
 */
package com.wellabex.afg.rose_pay.Class;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.wellabex.afg.rose_pay.R;

/**
 * Text colour (a resolved colour, not a resource id) for a withdrawal status.
 */
public class Withdrawal_Status_Helper {

    public static int getColor(Context context, String status) {
        int colorRes;
        // Constant-first equals sends a null status to grey_font like any unknown code; matches
        // are case-sensitive.
        if ("success".equals(status)) {
            colorRes = R.color.status_success;
        } else if ("rejected".equals(status)) {
            colorRes = R.color.status_canceled;
        } else if ("pending".equals(status)) {
            colorRes = R.color.status_pending;
        } else {
            colorRes = R.color.grey_font;
        }
        return ContextCompat.getColor(context, colorRes);
    }
}
