package com.wellabex.afg.rose_pay.Model;

/**
 * A wallet currency as listed by get_currency.php; the numeric id is handed out as a string.
 */
public class Currency {
    int id;
    String code, name, symbol, icon;

    public Currency(int id, String code, String name, String symbol, String icon) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.symbol = symbol;
        this.icon = icon;
    }

    public String getId() {
        return String.valueOf(id);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getIcon() {
        return icon;
    }
}
