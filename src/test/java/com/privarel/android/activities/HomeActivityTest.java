/*
 * Drives HomeActivity in Robolectric against a seeded snap service in which alice has friends bob
 * and carol and holds two snaps from bob and one from carol, all the same red 8x8 JPEG. One test
 * fills the login form, checks the messages for a missing and a wrong password, then checks the
 * conversation list and the row click that opens SnapsActivity. The other stores the login
 * directly, then follows the camera button through the capture result to PreviewActivity and the
 * sent intent that comes back. A server is started before each test and stopped after it.
 */
package com.privarel.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privarel.android.R;
import com.privarel.android.TestSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HttpServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The seed lines name this file, so it must exist before the server reads the seed.
        TestSetup.jpeg(new File(dir.getRoot(), "red.jpg"), 8, 8, 0xff0000);
        server = TestSetup.startServer(dir.getRoot(), "user alice alice123 bob,carol",
                "snap bob alice 0 red.jpg", "snap bob alice 0 red.jpg", "snap carol alice 0 red.jpg");
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the package's launcher entry is HomeActivity, so the test starts the screen a
        // user would open.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Types into the form, clicks Log in, waits for the answer; returns the message shown. */
    private String login(String username, String password) throws InterruptedException {
        ((EditText) home.findViewById(R.id.username)).setText(username);
        ((EditText) home.findViewById(R.id.password)).setText(password);
        home.findViewById(R.id.login_button).performClick();
        TextView message = (TextView) home.findViewById(R.id.message);
        // Polls up to 500 times 20 ms, about ten seconds, until a message appears or the
        // conversation list shows; idling the main looper runs the tasks queued on the main
        // thread, such as the UI update after a reply.
        for (int i = 0; i < 500 && message.length() == 0
                && home.findViewById(R.id.conversations).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message.getText().toString();
    }

    @Test
    public void launcherLogsInAndListsConversations() throws Exception {
        // An empty password and a wrong one each yield their own message, and the form stays
        // visible after both.
        assertEquals("Enter a username and a password", login("alice", ""));
        assertEquals("Wrong username or password", login("alice", "wrong"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_form).getVisibility());

        // A successful login leaves the message empty, so the wait ends on the visible
        // conversation list instead.
        assertEquals("", login("alice", "alice123"));
        assertEquals(View.GONE, home.findViewById(R.id.login_form).getVisibility());
        ListView list = (ListView) home.findViewById(R.id.conversations);
        // bob's two snaps form one row and carol's single snap the other, which sits at position 1
        // and is counted as 1 snaps.
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> carol = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("carol", carol.get("sender"));
        assertEquals("1 snaps", carol.get("count"));

        shadowOf(list).performItemClick(1);
        Intent snaps = shadowOf(home).getNextStartedActivity();
        assertEquals(SnapsActivity.class.getName(), snaps.getComponent().getClassName());
        // The clicked row's position travels as conversation_pos, the same extra SnapsActivityTest
        // uses to open a conversation.
        assertEquals(1, snaps.getIntExtra("conversation_pos", -1));
    }

    @Test
    public void cameraPhotoOpensPreviewAndSentIsTold() throws Exception {
        TestSetup.login("alice", "alice123");
        // A fresh activity is built after the user is stored, replacing the one from setUp, so it
        // starts with a logged-in user.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.camera_button).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // A cancelled capture must start nothing; only RESULT_OK goes on to the preview.
        shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        File photo = new File(Uri.parse(preview.getStringExtra("uri")).getPath());
        // The file passed to the preview maps back through the app's FileProvider to the same URI
        // the camera was told to write, so the preview opens the captured photo.
        assertEquals(output, FileProvider.getUriForFile(home, "com.privarel.android.fileprovider", photo));
        // 0 is the camera_facing value PreviewActivityTest treats as the back camera.
        assertEquals(0, preview.getIntExtra("camera_facing", -1));

        // A sent extra arriving through onNewIntent makes the screen already open show the
        // confirmation.
        home.onNewIntent(new Intent(home, HomeActivity.class).putExtra("sent", true));
        assertEquals("Snap sent!", ((TextView) home.findViewById(R.id.message)).getText().toString());
    }
}
