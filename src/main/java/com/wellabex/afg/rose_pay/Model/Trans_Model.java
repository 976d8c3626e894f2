/*
 * Carries one transaction row as plain strings: the no-argument constructor leaves every field
 * null, callers fill them through the setters, and readers use the matching getters. Nothing is
 * parsed, so amounts, status and dates stay text, and a field never set reads back as null.
 */
package com.wellabex.afg.rose_pay.Model;

/**
 * One bought package (charge or bundle) from the transaction list; every field is a string as
 * the server sends it.
 */
public class Trans_Model {
    /**
     * Twelve fields, each with one getter and one setter and no checks; amount_buy and amount_sale
     * are kept as separate values.
     */
    String id,package_name,amount_buy,amount_sale,currency_name,number,status,txt_status,refernce_id,package_icon,created_at,reason;

    /**
     * Creates an empty row; set each field a reader needs before handing it on, since getters
     * return null for unset ones.
     */
    public Trans_Model() {
    }

    public String getId() {
        return id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getAmount_buy() {
        return amount_buy;
    }

    public String getAmount_sale() {
        return amount_sale;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    /**
     * txt_status is its own field beside status, set and read independently of it.
     */
    public String getTxt_status() {
        return txt_status;
    }

    public String getRefernce_id() {
        return refernce_id;
    }

    public String getPackage_icon() {
        return package_icon;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReason() {
        return reason;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setAmount_buy(String amount_buy) {
        this.amount_buy = amount_buy;
    }

    public void setAmount_sale(String amount_sale) {
        this.amount_sale = amount_sale;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTxt_status(String txt_status) {
        this.txt_status = txt_status;
    }

    public void setRefernce_id(String refernce_id) {
        this.refernce_id = refernce_id;
    }

    public void setPackage_icon(String package_icon) {
        this.package_icon = package_icon;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
