/*
 * Holds one record of thirteen package-private string values, each with a getter and setter, built
 * empty or from all values in declared order.
 */
package com.wellabex.afg.rose_pay.Model;

public class Remittance_Model {

    /**
     * amount and amount_afn, and status and status_text, are independent fields, and setting one
     * never updates its partner.
     */
    String id,sender_name,reciver_name,amount,currency_code,currency_name,amount_afn,status,remittance_number,description,addres,status_text,created_at;

    /**
     * Leaves every field null until the setters fill it.
     */
    public Remittance_Model() {
    }

    /**
     * Takes values in field order from id to created_at, and with thirteen String parameters a
     * swapped sender_name and reciver_name still compiles.
     */
    public Remittance_Model(String id, String sender_name, String reciver_name, String amount, String currency_code, String currency_name, String amount_afn, String status, String remittance_number, String description, String addres, String status_text, String created_at) {
        this.id = id;
        this.sender_name = sender_name;
        this.reciver_name = reciver_name;
        this.amount = amount;
        this.currency_code = currency_code;
        this.currency_name = currency_name;
        this.amount_afn = amount_afn;
        this.status = status;
        this.remittance_number = remittance_number;
        this.description = description;
        this.addres = addres;
        this.status_text = status_text;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getReciver_name() {
        return reciver_name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    /**
     * Returns amount_afn as stored; it is not computed from amount or currency_code here.
     */
    public String getAmount_afn() {
        return amount_afn;
    }

    public String getStatus() {
        return status;
    }

    /**
     * remittance_number is text, so leading zeros and any non-digit characters are kept as given.
     */
    public String getRemittance_number() {
        return remittance_number;
    }

    public String getDescription() {
        return description;
    }

    /**
     * addres is returned unchanged, and nothing here formats it.
     */
    public String getAddres() {
        return addres;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setReciver_name(String reciver_name) {
        this.reciver_name = reciver_name;
    }

    /**
     * Setters overwrite with no validation, null included.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setAmount_afn(String amount_afn) {
        this.amount_afn = amount_afn;
    }

    /**
     * Changing status leaves status_text as it was.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemittance_number(String remittance_number) {
        this.remittance_number = remittance_number;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddres(String addres) {
        this.addres = addres;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    /**
     * created_at stays a string, and no date handling happens in this class.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
