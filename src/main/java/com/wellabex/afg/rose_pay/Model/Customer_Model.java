/*
 * Holds one customer's data as nine strings fixed in the constructor and read through getters;
 * with no setters, an instance does not change after it is built, and no field is parsed or
 * checked.
 */
package com.wellabex.afg.rose_pay.Model;

/**
 * A customer registered under the signed-in agent.
 */
public class Customer_Model {
    String email,username,phone,name,addres,status,profile,account_type,create_at;

    /**
     * All nine parameters are strings, so swapping two arguments still compiles; callers must pass
     * them in exactly this order.
     */
    public Customer_Model(String email, String username, String phone, String name, String addres, String status, String profile, String account_type, String create_at) {
        this.email = email;
        this.username = username;
        this.phone = phone;
        this.name = name;
        this.addres = addres;
        this.status = status;
        this.profile = profile;
        this.account_type = account_type;
        this.create_at = create_at;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getAddres() {
        return addres;
    }

    public String getStatus() {
        return status;
    }

    public String getProfile() {
        return profile;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getCreate_at() {
        return create_at;
    }
}
