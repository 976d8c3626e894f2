/*
 * Twelve package-private string fields, each with a getter and setter, filled either by the
 * all-fields constructor or piece by piece after the empty one.
 */
package com.wellabex.afg.rose_pay.Model;

/**
 * Holder for a transaction entry with title, type, amount, balance before the entry, reference id,
 * date and currency details.
 */
public class Order_Model {
    /**
     * All values are text, so amount and befor_belance need parsing before any arithmetic, and
     * type and type_text are stored independently.
     */
    String id,title,type,amount,currency_code,befor_belance,description,refernce_id,created_at,currency_name,currncy_symbol,type_text;

    /**
     * Leaves all twelve fields null until the setters run.
     */
    public Order_Model() {
    }

    /**
     * Assigns each argument to the same-named field in declared order, and with twelve String
     * parameters a swapped amount and befor_belance still compiles.
     */
    public Order_Model(String id, String title, String type, String amount, String currency_code, String befor_belance, String description, String refernce_id, String created_at, String currency_name, String currncy_symbol, String type_text) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.amount = amount;
        this.currency_code = currency_code;
        this.befor_belance = befor_belance;
        this.description = description;
        this.refernce_id = refernce_id;
        this.created_at = created_at;
        this.currency_name = currency_name;
        this.currncy_symbol = currncy_symbol;
        this.type_text = type_text;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns amount as stored, with no sign or currency applied; currncy_symbol and currency_code
     * come from their own getters.
     */
    public String getAmount() {
        return amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getBefor_belance() {
        return befor_belance;
    }

    public String getDescription() {
        return description;
    }

    public String getRefernce_id() {
        return refernce_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getCurrncy_symbol() {
        return currncy_symbol;
    }

    public String getType_text() {
        return type_text;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Setting type leaves type_text unchanged, and the reverse also holds, because nothing links
     * them here.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Setters store values without checks, so null and empty strings pass through.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setBefor_belance(String befor_belance) {
        this.befor_belance = befor_belance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRefernce_id(String refernce_id) {
        this.refernce_id = refernce_id;
    }

    /**
     * created_at stays a string, and no date parsing or formatting happens in this class.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setCurrncy_symbol(String currncy_symbol) {
        this.currncy_symbol = currncy_symbol;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }
}
