/*
 * Plain holder for one row of nine string values with a getter and setter each, built empty or
 * from all nine at once.
 */
package com.wellabex.afg.rose_pay.Model;

public class Iran_Package_Model {
    /**
     * These are the same fields as Bundel_Model plus sim_type, but the two classes are not related
     * by inheritance, so code handling both must treat them separately.
     */
    String id, package_name, price_buy, price_sale, duration, currency_name, package_icon, phone_number,sim_type;

    /**
     * Leaves all nine fields null until the setters run.
     */
    public Iran_Package_Model() {
    }

    /**
     * Takes values in field order with sim_type last, and because all parameters are String the
     * compiler does not catch a swapped price_buy and price_sale.
     */
    public Iran_Package_Model(String id, String package_name, String price_buy, String price_sale, String duration, String currency_name, String package_icon, String phone_number, String sim_type) {
        this.id = id;
        this.package_name = package_name;
        this.price_buy = price_buy;
        this.price_sale = price_sale;
        this.duration = duration;
        this.currency_name = currency_name;
        this.package_icon = package_icon;
        this.phone_number = phone_number;
        this.sim_type = sim_type;
    }

    public String getId() {
        return id;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * price_buy and price_sale are returned as stored text, not as numbers.
     */
    public String getPrice_buy() {
        return price_buy;
    }

    public String getPrice_sale() {
        return price_sale;
    }

    public String getDuration() {
        return duration;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getPackage_icon() {
        return package_icon;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getSim_type() {
        return sim_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPrice_buy(String price_buy) {
        this.price_buy = price_buy;
    }

    public void setPrice_sale(String price_sale) {
        this.price_sale = price_sale;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public void setPackage_icon(String package_icon) {
        this.package_icon = package_icon;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * Setters store values unchecked, so an empty or null sim_type passes through as given.
     */
    public void setSim_type(String sim_type) {
        this.sim_type = sim_type;
    }
}
