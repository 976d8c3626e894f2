package com.wellabex.afg.rose_pay.Class;

import java.util.Locale;

/**
 * The solar hijri date with the month names used in Afghanistan, for example
 * "2024-03-20 09:05:00" gives "1 حمل 1403 09:05"; other text comes back unchanged.
 */
public class AfghanShamsiDate {
    private static final String[] MONTHS = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله",
            "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};

    public static String convertDateTime(String dateTime) {
        int[] p = GregorianToJalaliConverter.parse(dateTime);
        if (p == null) return dateTime;
        int[] j = GregorianToJalaliConverter.toJalali(p[0], p[1], p[2]);
        return String.format(Locale.US, "%d %s %d %02d:%02d", j[2], MONTHS[j[1] - 1], j[0], p[3], p[4]);
    }
}
