/*
 * Realm model for one conversation: the sender's name and a list of its snaps, which HomeActivity
 * shows as one row with a count.
 */
package com.privarel.android.database.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Conversation extends RealmObject {
    private RealmList<Snap> snaps;
    private String sender;

    public RealmList<Snap> getSnaps() {
        return snaps;
    }

    public void setSnaps(RealmList<Snap> snaps) {
        this.snaps = snaps;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
