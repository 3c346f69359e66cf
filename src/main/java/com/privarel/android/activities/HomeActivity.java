/*
 * Runs the start screen. If no user is stored, it shows the login form. login posts the typed
 * credentials through SnapchatApi and stores the returned user JSON with RealmManager, then
 * switches to the conversation list. Network callbacks arrive off the UI thread, so every view
 * change goes through runOnUiThread. takePhoto and onActivityResult share one cache file: the
 * camera writes it, then its file uri goes to PreviewActivity. A "sent" extra on the first or a
 * later intent shows the sent notice.
 */
package com.privarel.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privarel.android.R;
import com.privarel.android.database.RealmManager;
import com.privarel.android.database.models.Conversation;
import com.privarel.android.snapchatapi.SnapchatApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The launcher: logs in when no user is stored, then lists the user's conversations (a tap opens
 * SnapsActivity) and takes a photo with the system camera for PreviewActivity.
 */
public class HomeActivity extends BaseAppCompatActivity {

    /**
     * Request code that onActivityResult checks, to tell the camera's result apart from any other.
     */
    private static final int REQUEST_PHOTO = 1;

    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first: the base class runs RealmManager.init there, which loads
        // the stored user that the check below reads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        message = (TextView) findViewById(R.id.message);
        if (RealmManager.user != null) {
            showConversations();
        }
        showSent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the newest launch.
        setIntent(intent);
        showSent(intent);
    }

    private void showSent(Intent intent) {
        if (intent.getBooleanExtra("sent", false)) {
            message.setText(R.string.home_sent);
        }
    }

    public void login(View v) {
        // Only the username is trimmed; the password is sent exactly as typed, so any surrounding
        // spaces stay part of it.
        String username = ((EditText) findViewById(R.id.username)).getText().toString().trim();
        final String password = ((EditText) findViewById(R.id.password)).getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            message.setText(R.string.home_empty_field);
            return;
        }
        message.setText("");
        // The callbacks come on an OkHttp thread; the user is stored on the UI thread that reads it.
        SnapchatApi.login(this, username, password, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showMessage(getString(R.string.home_no_connection, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failing status, such as a wrong password, shows the server's body text as the
                // message.
                if (!response.isSuccessful()) {
                    showMessage(response.body().string());
                    return;
                }
                // The body is read here, on the network thread, because reading it can block on
                // the network. Only the finished bytes move to the UI thread, where the Realm
                // opened by init can be used.
                final byte[] body = response.body().bytes();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RealmManager.storeUser(new ByteArrayInputStream(body), password);
                            showConversations();
                        } catch (IOException e) {
                            message.setText(e.toString());
                        }
                    }
                });
            }
        });
    }

    private void showMessage(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(text);
            }
        });
    }

    private void showConversations() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Conversation conversation : RealmManager.user.getConversations()) {
            Map<String, String> row = new HashMap<>();
            row.put("sender", conversation.getSender());
            // The count is the number of snaps in that conversation, formatted through the
            // home_snaps string.
            row.put("count", getString(R.string.home_snaps, conversation.getSnaps().size()));
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.conversations);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"sender", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeActivity.this, SnapsActivity.class);
                // Rows are added in the order of getConversations, so the clicked position is also
                // that conversation's index in the stored list.
                intent.putExtra("conversation_pos", position);
                startActivity(intent);
            }
        });
        // The login form hides, and the list and camera button appear, once the conversations are
        // listed.
        findViewById(R.id.login_form).setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        findViewById(R.id.camera_button).setVisibility(View.VISIBLE);
    }

    private File photoFile() {
        // One fixed path in the app's cache: each new photo replaces the last one. takePhoto and
        // onActivityResult find the same file because both call this method.
        return new File(getCacheDir(), "camera.jpg");
    }

    /** The camera writes the photo through the app's FileProvider (a file: uri may not leave the app). */
    public void takePhoto(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile()));
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or a result for another request code, does nothing.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("uri", Uri.fromFile(photoFile()).toString());
            // camera_facing is passed as 0 for photos from the system camera.
            intent.putExtra("camera_facing", 0);
            startActivity(intent);
        }
    }
}
