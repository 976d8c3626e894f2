package com.wellabex.afg.rose_pay.Class;

import android.graphics.Color;

/**
 * Amount text and colour for a ledger row: credits are "+" and green, debits "-" and red, unknown
 * types unsigned and grey.
 */
public class TransactionUiHelper {

    public static String formatAmount(String amount, String type) {
        int sign = OrderType.fromCode(type).getSign();
        return (sign > 0 ? "+" : sign < 0 ? "-" : "") + Price_Formater.format(amount);
    }

    public static int getAmountColor(String type) {
        int sign = OrderType.fromCode(type).getSign();
        return sign > 0 ? Color.parseColor("#4CAF50") : sign < 0 ? Color.parseColor("#F44336") : Color.GRAY;
    }
}
