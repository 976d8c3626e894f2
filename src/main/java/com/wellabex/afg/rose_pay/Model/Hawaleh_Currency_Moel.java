/*
 * Plain holder for one row of eight string values with getters and setters, built empty or from
 * every value at once.
 */
package com.wellabex.afg.rose_pay.Model;

public class Hawaleh_Currency_Moel {
    /**
     * Numeric-looking values such as buy, sale and major_amount are kept as text and must be
     * parsed before any calculation.
     */
    String id,currency_code,name,buy,sale,major_amount,symbol,icon;

    /**
     * Leaves every field null until the setters fill it.
     */
    public Hawaleh_Currency_Moel() {
    }

    /**
     * Stores arguments in declared field order, and eight adjacent String parameters mean a
     * misordered call still compiles.
     */
    public Hawaleh_Currency_Moel(String id, String currency_code, String name, String buy, String sale, String major_amount, String symbol, String icon) {
        this.id = id;
        this.currency_code = currency_code;
        this.name = name;
        this.buy = buy;
        this.sale = sale;
        this.major_amount = major_amount;
        this.symbol = symbol;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getName() {
        return name;
    }

    public String getBuy() {
        return buy;
    }

    public String getSale() {
        return sale;
    }

    public String getMajor_amount() {
        return major_amount;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getIcon() {
        return icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setters replace the value with no validation, null included.
     */
    public void setBuy(String buy) {
        this.buy = buy;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public void setMajor_amount(String major_amount) {
        this.major_amount = major_amount;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
