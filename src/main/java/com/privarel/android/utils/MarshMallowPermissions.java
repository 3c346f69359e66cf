/*
 * Wraps one activity for the storage write permission. The check method reports whether the
 * permission is granted, and the request method asks the user. The answer arrives later in that
 * activity's onRequestPermissionsResult.
 */
package com.privarel.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Run-time check and request of the storage write permission. */
public class MarshMallowPermissions {

    /**
     * The request code the activity must match in onRequestPermissionsResult to recognise this
     * request.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    private final Activity activity;

    public MarshMallowPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForExternalStorage() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }
}
