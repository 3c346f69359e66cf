/*
 * Realm model holding one friend's name, stored in the class_Friend table through
 * FriendRealmProxy.
 */
package com.privarel.android.database.models;

import io.realm.RealmObject;

public class Friend extends RealmObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
