package com.wellabex.afg.rose_pay.Class;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Groups the whole part of a plain number with commas ("1500000.5" gives "1,500,000.5"); any
 * other text, and null, comes back as it was.
 */
public class Price_Formater {

    public static String format(String number) {
        if (number == null) return null;
        String s = number.trim();
        if (!s.matches("-?\\d+(\\.\\d+)?")) return number;
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        return String.format(Locale.US, "%,d", new BigInteger(whole)) + (dot < 0 ? "" : s.substring(dot));
    }
}
