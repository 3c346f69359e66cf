/*
 * Tests SnapsActivity on a conversation of seven snaps that alice sent to bob, read from the local
 * snap service after logging in as bob. The screen has five slots per page, each with a spinner,
 * an image, a video and a tap target, so positions 0 to 4 fill the first page and 5 and 6 the
 * second, at slot p % 5. Robolectric media players are set to prepare one second after a source is
 * set and are collected as they are made, so playing() can count the ones running. The tests cover
 * the per-snap header, image and playback on each tap, saving to PhotoSaver only with storage
 * permission, and the age labels of dateFormat.
 */
package com.privarel.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privarel.android.R;
import com.privarel.android.TestSetup;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnapsActivityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HttpServer server;
    /**
     * Every ShadowMediaPlayer created during a test, kept so playing() can count those running;
     * each test instance starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    /**
     * Written as v.mp4 for the three video snaps and later compared byte for byte with what gets
     * saved.
     */
    private final byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /** alice sent bob seven snaps: videos at 0, 4 and 6, photos (10 + position pixels wide) between. */
    private SnapsActivity start() throws Exception {
        List<String> seed = new ArrayList<>(Arrays.asList("user alice a1 bob", "user bob b1 alice"));
        Files.write(new File(dir.getRoot(), "v.mp4").toPath(), video);
        for (int p = 0; p < 7; p++) {
            // Videos at 0, 4 and 6 fall on the first and last slot of page one and the second slot
            // of page two.
            boolean isVideo = p == 0 || p == 4 || p == 6;
            if (!isVideo) {
                // Each photo is 10 + p pixels wide, 13 for position 3, for example, so the width
                // of the shown bitmap tells which snap is on screen.
                TestSetup.jpeg(new File(dir.getRoot(), p + ".jpg"), 10 + p, 8, 0x40 * p);
            }
            // The seed's third field is 1 for a video and 0 for a photo, followed by the blob file
            // name.
            seed.add("snap alice bob " + (isVideo ? "1 v.mp4" : "0 " + p + ".jpg"));
        }
        server = TestSetup.startServer(dir.getRoot(), seed.toArray(new String[0]));
        TestSetup.login("bob", "b1");
        // The host plays any source, prepared a second after it is set; the players are kept.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 1000));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapsActivity.class)
                .putExtra("conversation_pos", 0);
        SnapsActivity activity = Robolectric.buildActivity(SnapsActivity.class, intent).setup().get();
        // Conversation 0 is the only one bob has, alice's; the full first page of five must load
        // before anything is checked.
        awaitPage(activity, 5);
        return activity;
    }

    @After
    public void stopServer() {
        // start() can fail before a server exists, so a null server is skipped.
        if (server != null) {
            server.stop(0);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper between checks so
        // posted UI work runs; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until every slot of the page has its blob, then lets the videos get prepared. */
    private void awaitPage(SnapsActivity activity, int count) throws InterruptedException {
        int[] spinners = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5};
        for (int i = 0; i < count; i++) {
            View spinner = activity.findViewById(spinners[i]);
            // count is 2 for the second page, which holds only positions 5 and 6.
            await(() -> spinner.getVisibility() == View.GONE);
        }
        // Advancing the main looper's clock by one second lets the 1000 ms preparation delay set
        // in start() elapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private long playing() {
        // Counts only players in the started state, so a paused or stopped player is not included.
        return players.stream().filter(ShadowMediaPlayer::isReallyPlaying).count();
    }

    @Test
    public void watchesEverySnapThenGoesHome() throws Exception {
        SnapsActivity activity = start();
        int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        int[] videos = {R.id.video1, R.id.video2, R.id.video3, R.id.video4, R.id.video5};
        for (int p = 0; p < 7; p++) {
            // Tapping past position 4 loads the second page, so its two slots are awaited before
            // position 5 is checked.
            if (p == 5) {
                awaitPage(activity, 2);
            }
            // The index counts down the snaps left, 7 at the first and 1 at the last, and the age
            // reads (7 - p) min ago, so position 3 shows 4 min ago.
            assertEquals(Integer.toString(7 - p), ((TextView) activity.findViewById(R.id.index)).getText().toString());
            assertEquals("alice", ((TextView) activity.findViewById(R.id.username)).getText().toString());
            assertEquals((7 - p) + " min ago", ((TextView) activity.findViewById(R.id.date)).getText().toString());
            boolean isVideo = p == 0 || p == 4 || p == 6;
            // Slot p % 5 holds the snap; position 6, for example, is the video view of slot 2 on
            // the second page.
            View view = activity.findViewById((isVideo ? videos : images)[p % 5]);
            assertTrue(view.isShown());
            if (!isVideo) {
                assertEquals(10 + p, ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth());
            }
            // The video on screen plays; none plays behind a photo.
            assertEquals("position " + p, isVideo ? 1 : 0, playing());
            // Each tap moves on to the next snap, and the tap on position 6 leaves the
            // conversation.
            tap(activity, p);
        }
        // After the last snap the activity starts HomeActivity, finishes itself and leaves no
        // player running.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, playing());
    }

    @Test
    public void savesTheSnapOnScreenOnlyWithPermission() throws Exception {
        SnapsActivity activity = start();
        View fabDL = activity.findViewById(R.id.fabDL);
        View fabOK = activity.findViewById(R.id.fabOK);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoSaver");

        // Without WRITE_EXTERNAL_STORAGE the download button only requests the permission: it
        // stays visible and no OK button appears.
        fabDL.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, fabDL.getVisibility());
        assertEquals(View.GONE, fabOK.getVisibility());
        // The pause and idle give any background save time to run, so the absent toast and the
        // empty folder show that nothing was written.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(!saved.exists() || saved.list().length == 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, one tap moves to position 1, the photo 1.jpg, whose exact bytes must
        // then appear in the folder.
        tap(activity, 0);
        assertEquals(View.VISIBLE, fabDL.getVisibility());
        fabDL.performClick();
        // The OK button shows as soon as the click happens, before the file is written.
        assertEquals(View.VISIBLE, fabOK.getVisibility());
        byte[] photo = Files.readAllBytes(new File(dir.getRoot(), "1.jpg").toPath());
        await(() -> holds(saved, photo) && ShadowToast.getLatestToast() != null);
        assertEquals("Saved in PhotoSaver folder!", ShadowToast.getTextOfLatestToast());
        // Three taps move from position 1 to position 4, a video, which is saved as a second file.
        for (int p = 1; p < 4; p++) {
            tap(activity, p);
        }
        fabDL.performClick();
        await(() -> holds(saved, video));
        // One photo and one video give exactly two files.
        assertEquals(2, saved.list().length);
    }

    @Test
    public void agesFollowTheDateRules() throws Exception {
        // dateFormat is private, so it is reached by reflection and called with a time in
        // milliseconds.
        Method age = SnapsActivity.class.getDeclaredMethod("dateFormat", long.class);
        age.setAccessible(true);
        // The activity is only constructed; no lifecycle step runs before dateFormat is called.
        SnapsActivity activity = Robolectric.buildActivity(SnapsActivity.class).get();
        // The app reads the wall clock; the host's clock (DateUtils.isToday) is set to agree with it,
        // in a time zone where it is about noon, so that two hours ago is still today.
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
        TimeZone zone = TimeZone.getDefault();
        // Offset in seconds, truncated to whole minutes, that puts local time near noon; with now
        // % 86400000 at 36000000 (10:00 UTC) it is 7200000 ms, 120 min, 7200 s, i.e. UTC+2 and
        // 12:00 local, and it always lies within twelve hours either way.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (43200000 - now % 86400000) / 60000 * 60)));
        try {
            assertEquals("5 secs ago", age.invoke(activity, now - 5000));
            // Under a second gives an empty label, and 150000 ms, 2.5 minutes, shows as 2 min ago,
            // so minutes are truncated.
            assertEquals("", age.invoke(activity, now - 500));
            assertEquals("2 min ago", age.invoke(activity, now - 150000));
            long today = now - 2 * 3600000;
            // Two hours back is still today in the noon zone, so the label is the Today prefix
            // with the hour and minute.
            assertEquals(new SimpleDateFormat("'Today, 'HH:mm").format(today), age.invoke(activity, today));
            long days = now - 3 * 86400000;
            // Three days back expects a short English weekday and ten days back a day/month date,
            // both in the default zone set above.
            assertEquals(new SimpleDateFormat("EEE, HH:mm", Locale.ENGLISH).format(days), age.invoke(activity, days));
            long old = now - 10 * 86400000;
            assertEquals(new SimpleDateFormat("dd/MM HH:mm").format(old), age.invoke(activity, old));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Taps the slot of the snap at position p, which is on screen. */
    private static void tap(SnapsActivity activity, int p) {
        int[] slots = {R.id.snap1, R.id.snap2, R.id.snap3, R.id.snap4, R.id.snap5};
        // Slots repeat on every page, so p % 5 picks the target; idling runs the work the tap
        // posted.
        activity.findViewById(slots[p % 5]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean holds(File folder, byte[] bytes) {
        File[] files = folder.listFiles();
        // listFiles returns null while the folder does not exist, which counts as not held.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            try {
                if (Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) {
                    return true;
                }
            } catch (java.io.IOException e) {
                // A file that cannot be read ends this round with false, so await checks again
                // later.
                return false;
            }
        }
        return false;
    }
}
