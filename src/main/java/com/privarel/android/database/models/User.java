/*
 * Realm model for the logged-in account. RealmManager.storeUser creates it from the login response
 * JSON, and HomeActivity lists its conversations.
 */
package com.privarel.android.database.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class User extends RealmObject {
    private String username;
    /**
     * Set by storeUser after the JSON import, from the password the user typed, so the typed value
     * replaces any password the response carried.
     */
    private String password;
    private RealmList<Conversation> conversations;
    private RealmList<Friend> friends;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public RealmList<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(RealmList<Conversation> conversations) {
        this.conversations = conversations;
    }

    public RealmList<Friend> getFriends() {
        return friends;
    }

    public void setFriends(RealmList<Friend> friends) {
        this.friends = friends;
    }
}
