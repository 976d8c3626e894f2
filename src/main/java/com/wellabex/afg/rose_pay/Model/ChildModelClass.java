/*
 * Plain holder for four string values, name, date_type, status and icon, set all at once or one at
 * a time.
 */
package com.wellabex.afg.rose_pay.Model;

public class ChildModelClass {
    String name,date_type,status,icon;

    public ChildModelClass() {
    }

    /**
     * Argument order matches the field list, while the empty constructor leaves each field null
     * instead.
     */
    public ChildModelClass(String name, String date_type, String status, String icon) {
        this.name = name;
        this.date_type = date_type;
        this.status = status;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getDate_type() {
        return date_type;
    }

    public String getStatus() {
        return status;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate_type(String date_type) {
        this.date_type = date_type;
    }

    /**
     * status is free text, and no set of values is enforced.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
