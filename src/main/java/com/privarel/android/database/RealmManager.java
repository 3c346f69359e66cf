/*
 * Keeps process-wide Realm state in static fields. init opens the Realm once and loads the first
 * stored User. storeUser writes a new User from login JSON and makes it the current one.
 */
package com.privarel.android.database;

import android.content.Context;

import com.privarel.android.database.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.io.InputStream;

/** Holds the app's Realm configuration and the logged-in user. */
public class RealmManager {
    public static RealmConfiguration realmConfig;
    public static User user;
    private static Realm realm;

    public static void init(Context context) {
        if (realmConfig == null) {
            realmConfig = new RealmConfiguration.Builder(context).build();
            realm = Realm.getInstance(realmConfig);
        }
        // findFirst gives null when no user is stored, so user stays null until storeUser runs.
        if (user == null) {
            user = realm.where(User.class).findFirst();
        }
    }

    public static User storeUser(InputStream userJson, String password) throws IOException {
        User stored;
        realm.beginTransaction();
        try {
            stored = realm.createObjectFromJson(User.class, userJson);
            stored.setPassword(password);
        } finally {
            realm.commitTransaction();
        }
        user = stored;
        return user;
    }
}
