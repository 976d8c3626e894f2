/*
 * Spells an int in Persian by wording each three-digit group with belowThousand, adding its scale
 * word and joining the groups, highest first.
 */
package com.wellabex.afg.rose_pay.Class;

/**
 * Writes an int in Persian words, for example 2500 gives "دو هزار و پانصد" and -3 gives
 * "منفی سه".
 */
public class PersianNumberToWords {
    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده",
            "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد",
            "هفتصد", "هشتصد", "نهصد"};
    private static final String[] SCALES = {"", " هزار", " میلیون", " میلیارد"};

    public static String convert(int number) {
        if (number == 0) return "صفر";
        // Widening to long before abs keeps Integer.MIN_VALUE positive: 2147483648 splits into
        // groups 648, 483, 147, 2, and index 3 is the largest scale used.
        long n = Math.abs((long) number);
        String words = "";
        for (int scale = 0; n > 0; scale++, n /= 1000) {
            int group = (int) (n % 1000);
            // Empty groups are skipped, so 1000005 yields only group 5 and group 1 with SCALES[2].
            if (group == 0) continue;
            String part = belowThousand(group) + SCALES[scale];
            words = words.isEmpty() ? part : part + " و " + words;
        }
        return number < 0 ? "منفی " + words : words;
    }

    private static String belowThousand(int n) {
        String words = HUNDREDS[n / 100];
        int rest = n % 100;
        // Index 0 of ONES is empty, so 300 gives only HUNDREDS[3]; a rest of 10 to 19 uses TEENS,
        // and 45 gives TENS[4] joined to ONES[5].
        String tail = rest < 10 ? ONES[rest] : rest < 20 ? TEENS[rest - 10]
                : TENS[rest / 10] + (rest % 10 == 0 ? "" : " و " + ONES[rest % 10]);
        if (tail.isEmpty()) return words;
        return words.isEmpty() ? tail : words + " و " + tail;
    }
}
