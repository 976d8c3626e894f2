/*
 * Checks the pure helpers the screens use for formatting. Each check runs a table of inputs and
 * expected outputs, and the input is used as the assertion message. Number words cover zero,
 * teens, tens, hundreds, thousands, millions and Integer.MIN_VALUE. Dates cover year and month
 * boundaries plus malformed input, which both date helpers must return unchanged. Price grouping
 * covers fractions, signs, values beyond long and non-numeric text, and the ledger helpers are
 * checked for sign, colour family and one distinct icon per transaction type.
 */
package com.wellabex.afg.rose_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.wellabex.afg.rose_pay.Class.AfghanShamsiDate;
import com.wellabex.afg.rose_pay.Class.GregorianToJalaliConverter;
import com.wellabex.afg.rose_pay.Class.Order_Status_Helper;
import com.wellabex.afg.rose_pay.Class.PersianNumberToWords;
import com.wellabex.afg.rose_pay.Class.Price_Formater;
import com.wellabex.afg.rose_pay.Class.TransactionUiHelper;
import com.wellabex.afg.rose_pay.Class.Withdrawal_Status_Helper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** The rules the screens rest on: number words, solar hijri dates, price grouping, ledger mappings. */
public class RulesTest extends AppTestCase {

    @Test
    public void persianNumberWords() {
        // Integer.MIN_VALUE is here because its magnitude has no positive int, so Math.abs of it
        // stays negative; the expected words spell out 2147483648 after the negative word, so this
        // row fails unless the converter gets the magnitude some other way.
        String[][] cases = {
                {"0", "صفر"}, {"15", "پانزده"}, {"40", "چهل"}, {"21", "بیست و یک"},
                {"200", "دویست"}, {"305", "سیصد و پنج"}, {"512", "پانصد و دوازده"},
                {"2500", "دو هزار و پانصد"}, {"1000007", "یک میلیون و هفت"},
                {String.valueOf(Integer.MIN_VALUE), "منفی دو میلیارد و صد و چهل و هفت میلیون و چهارصد و هشتاد و سه هزار و ششصد و چهل و هشت"},
        };
        // Integer.parseInt turns each key back into the int that convert receives, and the same
        // key serves as the failure message.
        for (String[] c : cases) assertEquals(c[0], c[1], PersianNumberToWords.convert(Integer.parseInt(c[0])));
    }

    @Test
    public void jalaliDatesAcrossNowruzLeapYearsAndMonthEdges() {
        // Each pair is a yyyy-MM-dd HH:mm:ss Gregorian timestamp and its Jalali text with seconds
        // dropped. The rows sit on either side of Nowruz, on a 31-day and a 30-day month end, and
        // on a leap day in each calendar.
        String[][] cases = {
                {"2024-03-19 23:59:00", "1402/12/29 23:59"}, // last day of a common year
                {"2024-03-20 10:30:00", "1403/01/01 10:30"}, // Nowruz 1403
                {"2024-09-21 08:00:00", "1403/06/31 08:00"}, // Shahrivar has 31 days
                {"2024-09-22 08:00:00", "1403/07/01 08:00"}, // Mehr has 30
                {"2025-03-20 00:00:00", "1403/12/30 00:00"}, // 1403 is a leap year
                {"2025-03-21 00:05:00", "1404/01/01 00:05"}, // Nowruz 1404
                {"2024-02-29 12:00:00", "1402/12/10 12:00"}, // Gregorian leap day
                {"1979-02-11 09:00:00", "1357/11/22 09:00"}, // 22 Bahman 1357
        };
        for (String[] c : cases) assertEquals(c[0], c[1], GregorianToJalaliConverter.convertGregorianToJalali(c[0]));
        // An impossible 29 February in a common year, month 13, a date with no time, and free text
        // must each come back as the same string from both converters rather than throwing.
        for (String bad : new String[]{"2023-02-29 10:00:00", "2024-13-01 10:00:00", "2024-03-20", "دیروز"}) {
            assertEquals(bad, GregorianToJalaliConverter.convertGregorianToJalali(bad));
            assertEquals(bad, AfghanShamsiDate.convertDateTime(bad));
        }
        // Null gives null, not an exception.
        assertNull(GregorianToJalaliConverter.convertGregorianToJalali(null));
    }

    @Test
    public void afghanMonthNamesOnTheFirstOfEachMonthOf1403() {
        // Entries are 31 days apart for the first six months and 30 apart after that; for example,
        // 2024-03-20 plus 31 days is 2024-04-20, and 2024-09-22 plus 30 is 2024-10-22.
        String[] firsts = {"2024-03-20", "2024-04-20", "2024-05-21", "2024-06-21", "2024-07-22", "2024-08-22",
                "2024-09-22", "2024-10-22", "2024-11-21", "2024-12-21", "2025-01-20", "2025-02-19"};
        String[] names = {"حمل", "ثور", "جوزا", "سرطان", "اسد", "سنبله", "میزان", "عقرب", "قوس", "جدی", "دلو", "حوت"};
        for (int i = 0; i < 12; i++) {
            // Afghan output is an unpadded day, the month name, the year and HH:mm.
            assertEquals("1 " + names[i] + " 1403 09:05", AfghanShamsiDate.convertDateTime(firsts[i] + " 09:05:00"));
        }
        // Day 30 of the last month exists only because 1403 is a leap year, so a common-year month
        // length here fails this line.
        assertEquals("30 حوت 1403 18:00", AfghanShamsiDate.convertDateTime("2025-03-20 18:00:00"));
    }

    @Test
    public void priceGrouping() {
        // Only the integer part is grouped; the digits after the point are kept as they are.
        assertEquals("1,500,000.5", Price_Formater.format("1500000.5"));
        assertEquals("999", Price_Formater.format("999"));
        assertEquals("-1,234,567", Price_Formater.format("-1234567"));
        // Twenty digits exceed Long.MAX_VALUE, so any version that parses the text into a long
        // fails this row.
        assertEquals("12,345,678,901,234,567,890", Price_Formater.format("12345678901234567890"));
        // Non-numeric and empty text come back unchanged, and null stays null.
        assertEquals("12a", Price_Formater.format("12a"));
        assertEquals("", Price_Formater.format(""));
        assertNull(Price_Formater.format(null));
    }

    @Test
    public void ledgerTypesGiveSignColourAndIcon() {
        // Credits must get a plus sign and a colour whose green channel exceeds its red; debits
        // get a minus sign and red exceeding green.
        String[] credits = {"deposit", "transfer_in"}, debits = {"withdraw", "purchase", "transfer_out", "remittance"};
        for (String t : credits) {
            assertEquals(t, "+1,500", TransactionUiHelper.formatAmount("1500", t));
            int c = TransactionUiHelper.getAmountColor(t);
            assertTrue(t, Color.green(c) > Color.red(c));
        }
        for (String t : debits) {
            assertEquals(t, "-1,500", TransactionUiHelper.formatAmount("1500", t));
            int c = TransactionUiHelper.getAmountColor(t);
            assertTrue(t, Color.red(c) > Color.green(c));
        }
        // Matching is case-sensitive: Deposit, empty and null get no sign, a grey whose three
        // channels are equal, and the fallback app icon.
        for (String t : new String[]{"Deposit", "", null}) {
            assertEquals("1,500", TransactionUiHelper.formatAmount("1500", t));
            int c = TransactionUiHelper.getAmountColor(t);
            assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            assertEquals(R.drawable.app_icon, Order_Status_Helper.getStatus(t).icon);
        }
        Set<Integer> icons = new HashSet<>();
        for (String t : new String[]{"deposit", "transfer_in", "withdraw", "purchase", "transfer_out", "remittance"}) {
            icons.add(Order_Status_Helper.getStatus(t).icon);
        }
        // Six types producing six set entries proves no two types share an icon, and the next line
        // proves none of them uses the fallback.
        assertEquals(6, icons.size());
        assertTrue(!icons.contains(R.drawable.app_icon));
    }

    @Test
    public void withdrawalStatusColours() {
        Context c = RuntimeEnvironment.getApplication();
        // Lower-case statuses map to fixed colours, while Success with a capital falls to the grey
        // default, which shows the lookup is case-sensitive.
        assertEquals(Color.parseColor("#2E7D32"), Withdrawal_Status_Helper.getColor(c, "success"));
        assertEquals(Color.parseColor("#F57C00"), Withdrawal_Status_Helper.getColor(c, "pending"));
        assertEquals(Color.parseColor("#D32F2F"), Withdrawal_Status_Helper.getColor(c, "rejected"));
        assertEquals(Color.parseColor("#757575"), Withdrawal_Status_Helper.getColor(c, "Success"));
    }
}
