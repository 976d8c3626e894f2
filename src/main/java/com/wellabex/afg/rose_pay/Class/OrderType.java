package com.wellabex.afg.rose_pay.Class;

/**
 * Ledger entry codes sent by the server, with the direction each moves the balance: +1 credit,
 * -1 debit, 0 unknown.
 */
public enum OrderType {
    DEPOSIT("deposit", 1),
    WITHDRAW("withdraw", -1),
    PURCHASE("purchase", -1),
    TRANSFER_IN("transfer_in", 1),
    TRANSFER_OUT("transfer_out", -1),
    REMITTANCE("remittance", -1),
    UNKNOWN("", 0);

    private final String code;
    private final int sign;

    OrderType(String code, int sign) {
        this.code = code;
        this.sign = sign;
    }

    public int getSign() {
        return sign;
    }

    /** Exact, case-sensitive match; null or an unknown code gives UNKNOWN. */
    public static OrderType fromCode(String code) {
        for (OrderType type : values()) {
            if (type != UNKNOWN && type.code.equals(code)) return type;
        }
        return UNKNOWN;
    }
}
