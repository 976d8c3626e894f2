/*
 * Maps a server ledger type code to the drawable shown for it, through OrderType.fromCode and a
 * switch with one icon per known type.
 */
package com.wellabex.afg.rose_pay.Class;

import com.wellabex.afg.rose_pay.R;

/**
 * Picks the icon shown for a ledger entry type.
 */
public class Order_Status_Helper {

    /**
     * Holder for the chosen drawable resource id.
     */
    public static class OrderStatusMeta {
        public final int icon;

        public OrderStatusMeta(int icon) {
            this.icon = icon;
        }
    }

    public static OrderStatusMeta getStatus(String type) {
        // Null or unrecognised codes become UNKNOWN and reach the default branch, giving app_icon;
        // each call returns a new holder.
        switch (OrderType.fromCode(type)) {
            case DEPOSIT:
                return new OrderStatusMeta(R.drawable.green_plus);
            case WITHDRAW:
                return new OrderStatusMeta(R.drawable.green_minus);
            case PURCHASE:
                return new OrderStatusMeta(R.drawable.shoping_bag);
            case TRANSFER_IN:
                return new OrderStatusMeta(R.drawable.arrow_down);
            case TRANSFER_OUT:
                return new OrderStatusMeta(R.drawable.forward_arrow_icon);
            case REMITTANCE:
                return new OrderStatusMeta(R.drawable.exchange_14);
            default:
                return new OrderStatusMeta(R.drawable.app_icon);
        }
    }
}
