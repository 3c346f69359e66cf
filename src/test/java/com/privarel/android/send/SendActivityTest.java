/*
 * Drives SendActivity under Robolectric against a local HTTP server seeded with five users. The
 * tests check the order of the recipient list, how clicks toggle choices and the send button, and
 * that a send reaches the chosen friends but not an unchosen one. setUp builds a fresh activity
 * for each test, so choices never carry over between tests. Sends run as AsyncTasks, so
 * waitForTasks must follow any click or execute that starts one before results or toasts are
 * checked. A later TestSetup.login switches RealmManager.user, which is how a receiver's
 * conversations are read.
 */
package com.privarel.android.send;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.privarel.android.R;
import com.privarel.android.TestSetup;
import com.privarel.android.activities.HomeActivity;
import com.privarel.android.activities.SendActivity;
import com.privarel.android.adapters.SendAdapter;
import com.privarel.android.database.RealmManager;
import com.privarel.android.database.models.Conversation;
import com.privarel.android.tasks.SendSnapTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest {

    /**
     * TemporaryFolder gives each test a fresh folder, used as the server's root and for the photo,
     * and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private File photo;
    private SendActivity activity;

    @Before
    public void setUp() throws Exception {
        // The me line lists its four friends out of order, so the list test can show that the
        // activity orders them; the send test later logs in as amy and zed with the passwords
        // given here.
        server = TestSetup.startServer(tmp.getRoot(), "user me pw zed,amy,Bob,cat",
                "user amy pa me", "user zed pz me", "user Bob pb me", "user cat pc me");
        TestSetup.login("me", "pw");
        photo = TestSetup.jpeg(tmp.newFile("photo.jpg"), 64, 48, 0x00FF00);
        // The time extra is a string; the send test expects it back as getT() == 7 on each
        // received snap.
        Intent intent = new Intent().putExtra("path", photo.getPath()).putExtra("time", "7");
        // setup() takes the activity through create, start and resume, so its views exist.
        activity = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        // Runs main-thread work posted during startup, so the list rows are laid out before row()
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.send_recycler_view);
    }

    private CheckBox row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, and this line
        // then throws; positions 0 to 4 must be bound after setUp. The item view is the CheckBox
        // itself, so clicking it toggles that choice.
        return (CheckBox) list().findViewHolderForAdapterPosition(position).itemView;
    }

    private SendAdapter adapter() {
        return (SendAdapter) list().getAdapter();
    }

    /** Waits until the AsyncTasks queued so far are done, then runs their results. */
    private static void waitForTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one job at a time, in order, so the countdown runs only after every
        // task queued before it has finished its background work.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test rather than hanging if the tasks take more than ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsStoryAndSortedFriendsAndShowsSendOnAChoice() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++)
            rows.add(row(i).getText().toString());
        // Row 0 is the story, and the friends follow in case-sensitive order: Bob comes before amy
        // because 'B' sorts before 'a'.
        assertEquals(Arrays.asList("My Story", "Bob", "amy", "cat", "zed"), rows);
        assertEquals(GONE, activity.findViewById(R.id.button).getVisibility());
        // Row 2 is amy; choosing any single row makes the send button appear.
        row(2).performClick();
        assertEquals(VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void sendDeliversToChosenFriendsAndGoesHome() throws Exception {
        // Chooses the story (row 0), zed (row 4) and amy (row 2), and leaves Bob and cat unchosen.
        row(0).performClick();
        row(4).performClick();
        row(2).performClick();
        activity.findViewById(R.id.button).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("sent", false));
        waitForTasks();
        // A failed send shows a toast (see the last test), so no toast at all means this send went
        // through.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Each chosen friend logs in with their own password and should find a conversation from
        // me whose first snap has time 7.
        for (String[] friend : new String[][]{{"amy", "pa"}, {"zed", "pz"}}) {
            TestSetup.login(friend[0], friend[1]);
            Conversation c = RealmManager.user.getConversations().get(0);
            assertEquals("me", c.getSender());
            assertEquals(7, c.getSnaps().get(0).getT());
        }
        // cat was never chosen, so that account has no conversation.
        TestSetup.login("cat", "pc");
        assertTrue(RealmManager.user.getConversations().isEmpty());
    }

    @Test
    public void choiceAndButtonRules() {
        row(4).performClick();
        row(0).performClick();
        row(2).performClick();
        // zed was clicked before amy yet comes after it, so receivers are not kept in click order.
        assertEquals(Arrays.asList("amy", "zed"), adapter().getReceivers());
        // The story choice is held as a flag, apart from the receivers list.
        assertTrue(adapter().isToStory());
        row(0).performClick();
        row(4).performClick();
        // Unchoosing the story and zed still leaves amy, and that is enough to keep the button
        // shown.
        assertEquals(VISIBLE, activity.findViewById(R.id.button).getVisibility());
        // A second click on a chosen row unchooses it; with nothing chosen, the button hides and
        // receivers is empty.
        row(2).performClick();
        assertEquals(GONE, activity.findViewById(R.id.button).getVisibility());
        assertTrue(adapter().getReceivers().isEmpty());
    }

    @Test
    public void taskSendsAStoryAloneAndShowsAFailure() throws Exception {
        for (String password : new String[]{"pw", "wrong"}) {
            SendSnapTask task = new SendSnapTask();
            // No receivers and the story flag set, so the snap goes to the story alone.
            task.init("me", password, new ArrayList<String>(), photo.getPath(), "7", true);
            task.execute(RuntimeEnvironment.getApplication());
            // Waiting inside the loop means each run's result is handled before the next task
            // starts.
            waitForTasks();
        }
        // Only the wrong-password run shows a toast; the successful run adds none, so the count is
        // exactly one.
        assertEquals(activity.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
