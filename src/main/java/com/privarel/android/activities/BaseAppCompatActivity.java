package com.privarel.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privarel.android.database.RealmManager;

/**
 * The activity every screen extends: RealmManager is set up, and the stored user loaded, before a
 * screen reads RealmManager.user.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RealmManager.init(this);
        super.onCreate(savedInstanceState);
    }
}
