/*
 * Holds one record of thirteen string values, with a getter and setter for each; instances come
 * only from its constructors, as no empty constructor is declared.
 */
package com.wellabex.afg.rose_pay.Model;

public class Model_withdrawl {

    /**
     * All thirteen fields are package-private strings, so amounts and commission need parsing
     * before arithmetic, and status and status_text are stored independently.
     */
    String id,amount,request_amount,currency_code,commission,status,iban,account_name,account_type,currency_name,status_text,description,created_at;

    public Model_withdrawl(String id, String amount, String request_amount, String currency_code, String commission, String status, String iban, String account_name, String account_type) {
    }

    /**
     * Assigns every argument to the same-named field in declaration order, and thirteen String
     * parameters in a row let a misordered call compile unnoticed.
     */
    public Model_withdrawl(String id, String amount, String request_amount, String currency_code, String commission, String status, String iban, String account_name, String account_type, String currency_name, String status_text, String description, String created_at) {
        this.id = id;
        this.amount = amount;
        this.request_amount = request_amount;
        this.currency_code = currency_code;
        this.commission = commission;
        this.status = status;
        this.iban = iban;
        this.account_name = account_name;
        this.account_type = account_type;
        this.currency_name = currency_name;
        this.status_text = status_text;
        this.description = description;
        this.created_at = created_at;
    }

    public String getId() {
        return id;
    }

    /**
     * amount and request_amount are separate fields, and neither getter derives one from the other
     * or from commission.
     */
    public String getAmount() {
        return amount;
    }

    public String getRequest_amount() {
        return request_amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getCommission() {
        return commission;
    }

    public String getStatus() {
        return status;
    }

    /**
     * iban is returned exactly as stored, and nothing here formats or checks it.
     */
    public String getIban() {
        return iban;
    }

    public String getAccount_name() {
        return account_name;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getStatus_text() {
        return status_text;
    }

    public String getDescription() {
        return description;
    }

    public String getCreated_at() {
        return created_at;
    }

    /**
     * Setters overwrite without validation, null included, so values can change after
     * construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRequest_amount(String request_amount) {
        this.request_amount = request_amount;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    /**
     * Setting status leaves status_text as it was, and the reverse also holds.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public void setAccount_type(String account_type) {
        this.account_type = account_type;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * created_at is plain text, and no date parsing happens here.
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
