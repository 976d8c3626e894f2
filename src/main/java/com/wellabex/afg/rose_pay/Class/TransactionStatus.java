/*
 * Maps status code strings to drawable icons; getIconByCode scans values() for an exact,
 * case-sensitive match and falls back to the app icon for an unknown or null code.
 */
package com.wellabex.afg.rose_pay.Class;

import com.wellabex.afg.rose_pay.R;

public enum TransactionStatus {
    PENDING("pending", R.drawable.list_waiting),
    SUCCESS("success", R.drawable.green_circular_tick),
    CANCELLED("cancelled", R.drawable.red_circular_x),
    /**
     * CANCELLED and REJECTED share one icon.
     */
    REJECTED("rejected", R.drawable.red_circular_x);

    private final String code;
    private final int iconRes;

    TransactionStatus(String code, int iconRes) {
        this.code = code;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public static int getIconByCode(String code) {
        for (TransactionStatus status : values()) {
            if (status.code.equals(code)) {
                return status.iconRes;
            }
        }
        return R.drawable.app_icon; // آیکن پیش‌فرض
    }
}
