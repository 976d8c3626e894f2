package com.wellabex.afg.rose_pay.Class;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a server time "yyyy-MM-dd HH:mm:ss" into a solar hijri date and time such as
 * "1402/01/01 12:30"; text in any other shape comes back unchanged.
 */
public class GregorianToJalaliConverter {
    private static final Pattern DATE_TIME =
            Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})");
    private static final int[] MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static String convertGregorianToJalali(String dateTime) {
        int[] p = parse(dateTime);
        if (p == null) return dateTime;
        int[] j = toJalali(p[0], p[1], p[2]);
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], p[3], p[4]);
    }

    /** {year, month, day, hour, minute} of a valid "yyyy-MM-dd HH:mm:ss", otherwise null. */
    static int[] parse(String dateTime) {
        if (dateTime == null) return null;
        Matcher m = DATE_TIME.matcher(dateTime.trim());
        if (!m.matches()) return null;
        int[] p = new int[6];
        for (int i = 0; i < 6; i++) p[i] = Integer.parseInt(m.group(i + 1));
        boolean leap = (p[0] % 4 == 0 && p[0] % 100 != 0) || p[0] % 400 == 0;
        if (p[1] < 1 || p[1] > 12 || p[2] < 1
                || p[2] > MONTH_DAYS[p[1] - 1] + (p[1] == 2 && leap ? 1 : 0)
                || p[3] > 23 || p[4] > 59 || p[5] > 59) return null;
        return p;
    }

    /** The arithmetic (33-year cycle) conversion; returns {year, month, day}. */
    static int[] toJalali(int gy, int gm, int gd) {
        int[] daysBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + daysBefore[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = (int) (days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30);
        int jd = (int) (days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
