/*
 * Plain holder for one row of seven string values, each with a getter and setter, built either
 * empty or from all values at once.
 */
package com.wellabex.afg.rose_pay.Model;

public class Asar_Model {
    /**
     * Package-private fields, so classes in this package can also read them directly.
     */
    String id,currency_name, buy,sale,amount,date,flag_icon;

    public Asar_Model() {
    }

    /**
     * Arguments are stored in declared order, and since all are strings a swapped buy and sale
     * still compiles, so check the call order.
     */
    public Asar_Model(String id, String currency_name, String buy, String sale, String amount, String date, String flag_icon) {
        this.id = id;
        this.currency_name = currency_name;
        this.buy = buy;
        this.sale = sale;
        this.amount = amount;
        this.date = date;
        this.flag_icon = flag_icon;
    }

    public String getId() {
        return id;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getBuy() {
        return buy;
    }

    public String getSale() {
        return sale;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getFlag_icon() {
        return flag_icon;
    }

    /**
     * Setters store what they receive without checks, null included.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlag_icon(String flag_icon) {
        this.flag_icon = flag_icon;
    }
}
