/*
 * Carries one transfer row as plain strings, filled through setters after the empty constructor
 * and read back through getters; no value is parsed or checked, and fields left unset read as
 * null.
 */
package com.wellabex.afg.rose_pay.Model;

/**
 * One balance transfer to or from another user, with that user's name and picture.
 */
public class Transfer_Model {
    /**
     * Ten string fields, each with one getter and one setter; type and type_text are stored
     * separately and nothing keeps them in step.
     */
    String id,type,amount,currency_code,description,created_at,currency_name,customer_name,customer_profile,type_text;

    /**
     * Leaves every field null until its setter is called.
     */
    public Transfer_Model() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_profile() {
        return customer_profile;
    }

    public String getType_text() {
        return type_text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * amount is stored as the text given; a caller needing a number must parse it.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public void setCustomer_profile(String customer_profile) {
        this.customer_profile = customer_profile;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }
}
