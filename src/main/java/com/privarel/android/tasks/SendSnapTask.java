/*
 * Uploads a snap off the UI thread. The caller sets every field through init, then calls execute
 * with a Context. doInBackground calls the blocking SnapchatApi.send. onPostExecute shows a toast
 * only when send returned false or threw.
 */
package com.privarel.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.privarel.android.R;
import com.privarel.android.snapchatapi.SnapchatApi;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Sends the photo at path to the receivers (and the story) in the background; a failure is toasted. */
public class SendSnapTask extends AsyncTask<Context, Void, Boolean> {

    private String username, password, path, time;
    private List<String> receivers;
    private boolean toStory;
    private Context context;

    public void init(String username, String password, List<String> receivers, String path, String time, boolean toStory) {
        this.username = username;
        this.password = password;
        this.receivers = receivers;
        this.path = path;
        this.time = time;
        this.toStory = toStory;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        // The application context is kept instead of the caller's. The toast then still works
        // after that activity is gone, and the activity is not held.
        context = params[0].getApplicationContext();
        try {
            return SnapchatApi.send(context, username, password, receivers, new File(path), time, toStory);
        } catch (IOException e) {
            Log.e("SendSnapTask", e.toString());
            // An I/O failure counts as not sent, so it reaches the same toast.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (!sent)
            Toast.makeText(context, R.string.send_failed, Toast.LENGTH_LONG).show();
    }
}
