/*
 * Drives the app inside Robolectric much as a user would, starting from the activity that the
 * package manager names as the launcher. Activities are not started for real here, so every step
 * reads the intent the current screen started with getNextStartedActivity and builds and sets up
 * the next activity from it. Background work is waited for by idling the main looper in await.
 * Each stage prints what its screen shows to standard output, and a stage whose system property is
 * not set is skipped.
 */
package com.privarel.android;

import static java.lang.System.getProperty;
import static java.lang.System.out;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privarel.android.activities.HomeActivity;
import com.privarel.android.activities.PreviewActivity;
import com.privarel.android.activities.SendActivity;
import com.privarel.android.activities.SnapsActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start with Robolectric as the host (the README's start command; not one of the tests): launches the
 * launcher, logs in with -Dstart.user/-Dstart.password and prints the screen. Optional: -Dstart.conversation=N
 * watches conversation N (-Dstart.save=K saves its snap K, the storage permission granted when asked); -Dstart.photo=FILE answers the camera with that image, then -Dstart.caption,
 * -Dstart.time (1-10) and -Dstart.to=name,... (friends or "My Story") send it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 s in all, and idles the main looper after
     * each sleep so that results posted back to the UI thread get handled. It returns as soon as
     * done is true or the tries run out, without any timeout signal, so the code after it sees
     * whatever state the screen has reached.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Describes an image by the intrinsic size of its drawable, for example photo 1080x1920. The
     * ImageView must hold a drawable.
     */
    private static String photo(ImageView image) {
        return "photo " + image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void start() throws Exception {
        // setup() takes the launcher activity through create, start and resume, so its views exist
        // before the login form is filled in.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        View home = controller.get().getWindow().getDecorView();
        ((TextView) home.findViewById(R.id.username)).setText(getProperty("start.user", ""));
        ((TextView) home.findViewById(R.id.password)).setText(getProperty("start.password", ""));
        // The login outcome is awaited until either an error message appears or the conversation
        // list becomes visible. A list that stays hidden means only the message is printed and the
        // run ends.
        home.findViewById(R.id.login_button).performClick();
        ListView list = home.findViewById(R.id.conversations);
        await(() -> text(home, R.id.message).length() > 0 || list.getVisibility() == View.VISIBLE);
        if (list.getVisibility() != View.VISIBLE) {
            out.println("Home: " + text(home, R.id.message));
            return;
        }
        out.println("Home: " + list.getCount() + " conversations");
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built directly from the adapter, with no convert view, so they do not
            // depend on what the ListView itself has laid out.
            View row = list.getAdapter().getView(i, null, list);
            out.println("  " + i + ": " + text(row, android.R.id.text1) + ", " + text(row, android.R.id.text2));
        }

        if (getProperty("start.conversation") != null) {
            // Every media source reports a 3000 ms duration and no preparation delay to the shadow
            // player, so video snaps can be prepared and played.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            shadowOf(list).performItemClick(Integer.parseInt(getProperty("start.conversation")));
            SnapsActivity snaps = Robolectric.buildActivity(SnapsActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup().get();
            // The three arrays are parallel: index s selects a slot, its loading spinner and its
            // image for the same snap.
            int[] slots = {R.id.snap1, R.id.snap2, R.id.snap3, R.id.snap4, R.id.snap5};
            int[] spinners = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5};
            int[] images = {R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
            View screen = snaps.getWindow().getDecorView();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoSaver");
            // Runs until the snaps screen finishes itself. shown counts the snaps seen, starting
            // at 0, and is compared against start.save, so -Dstart.save=0 saves the first snap.
            for (int shown = 0; !snaps.isFinishing(); shown++) {
                int s = 0;
                // The first of the five slots that is visible holds the snap on screen.
                while (snaps.findViewById(slots[s]).getVisibility() != View.VISIBLE) {
                    s++;
                }
                View spinner = snaps.findViewById(spinners[s]);
                // The snap is described only after its spinner becomes GONE. A visible image is
                // reported as a photo, and anything else as video.
                await(() -> spinner.getVisibility() == View.GONE);
                ImageView image = snaps.findViewById(images[s]);
                out.println("  snap, " + text(screen, R.id.index) + " left: " + text(screen, R.id.username) + ", "
                        + text(screen, R.id.date) + ", " + (image.getVisibility() == View.VISIBLE ? photo(image) : "video"));
                if (String.valueOf(shown).equals(getProperty("start.save"))) {
                    // The first click asks for the storage permission, which is printed. After the
                    // grant, a second click saves, and the code waits until Pictures/PhotoSaver
                    // holds a file and a toast has been shown. The first file listed there is the
                    // one reported.
                    snaps.findViewById(R.id.fabDL).performClick();
                    out.println("  asked for " + shadowOf(snaps).getLastRequestedPermission().requestedPermissions[0]);
                    shadowOf(snaps.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    snaps.findViewById(R.id.fabDL).performClick();
                    await(() -> saved.list() != null && saved.list().length > 0 && ShadowToast.getLatestToast() != null);
                    File file = saved.listFiles()[0];
                    out.println("  saved: " + ShadowToast.getTextOfLatestToast() + " " + file.getName() + ", " + file.length() + " bytes");
                }
                // Clicking the current slot moves the viewer on, and the loop condition detects
                // when the activity has finished.
                snaps.findViewById(slots[s]).performClick();
            }
            // Hands the intent started by the snaps screen back to the existing home activity as a
            // new intent, instead of building a second home instance.
            controller.newIntent(shadowOf(snaps).getNextStartedActivity());
            out.println("Back home");
        }

        if (getProperty("start.photo") != null) {
            // The camera is not run. Its intent is intercepted, the image file is written to the
            // EXTRA_OUTPUT URI that intent carries, and RESULT_OK is delivered to the home
            // activity as if the camera had saved the picture.
            home.findViewById(R.id.camera_button).performClick();
            Intent camera = shadowOf(controller.get()).getNextStartedActivity();
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream file = controller.get().getContentResolver().openOutputStream(output)) {
                Files.copy(Paths.get(getProperty("start.photo")), file);
            }
            shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup().get();
            View screen = preview.getWindow().getDecorView();
            out.println("Preview: " + photo((ImageView) screen.findViewById(R.id.image)));
            if (getProperty("start.caption") != null) {
                screen.findViewById(R.id.image_container).performClick();
                ((TextView) screen.findViewById(R.id.text)).setText(getProperty("start.caption"));
            }
            // The time button opens a dialog holding a NumberPicker. The value from -Dstart.time
            // is set and button1 confirms it, so -Dstart.time=5 should show as 5 s in the label
            // printed below.
            if (getProperty("start.time") != null) {
                screen.findViewById(R.id.time).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(Integer.parseInt(getProperty("start.time")));
                dialog.findViewById(R.id.button1).performClick();
            }
            out.println("Preview: caption \"" + text(screen, R.id.text) + "\", " + text(screen, R.id.time) + " s");
            screen.findViewById(R.id.send_button).performClick();
            SendActivity send = Robolectric.buildActivity(SendActivity.class,
                    shadowOf(preview).getNextStartedActivity()).setup().get();
            // Idling lets the RecyclerView lay out its rows, so view holders exist for the
            // positions read below.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView receivers = send.findViewById(R.id.send_recycler_view);
            for (int i = 0; i < receivers.getAdapter().getItemCount(); i++) {
                TextView row = (TextView) receivers.findViewHolderForAdapterPosition(i).itemView;
                // start.to is split on commas and each part is matched exactly against a row's
                // text, so -Dstart.to=My Story ticks only that row and a name padded with spaces
                // matches nothing.
                boolean chosen = Arrays.asList(getProperty("start.to", "").split(",")).contains(row.getText().toString());
                if (chosen) {
                    row.performClick();
                }
                out.println("  " + (chosen ? "[x] " : "[ ] ") + row.getText());
            }
            // The send button is shown only after at least one receiver is ticked, so a hidden
            // button ends the run here.
            if (send.findViewById(R.id.button).getVisibility() != View.VISIBLE) {
                out.println("Send: no receiver chosen (-Dstart.to)");
                return;
            }
            send.findViewById(R.id.button).performClick();
            // The serial executor runs tasks one at a time in order, so the latch counts down only
            // after any AsyncTask work queued before it, such as the send, has finished. Up to 30
            // s is allowed; idling the looper afterwards delivers that work's result to the UI
            // thread, which starts the home activity.
            CountDownLatch sent = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
            sent.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            HomeActivity back = Robolectric.buildActivity(HomeActivity.class,
                    shadowOf(send).getNextStartedActivity()).setup().get();
            // The latest toast, if there is one, is appended in parentheses after the home
            // screen's message.
            String toast = ShadowToast.getTextOfLatestToast();
            out.println("Home: " + text(back.getWindow().getDecorView(), R.id.message) + (toast == null ? "" : " (" + toast + ")"));
        }
    }
}
