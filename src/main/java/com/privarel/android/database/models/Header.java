/*
 * Realm model for a single name and value pair of strings; Headers holds a list of them together
 * with an endpoint.
 */
package com.privarel.android.database.models;

import io.realm.RealmObject;

public class Header extends RealmObject {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
