/*
 * Tests PreviewActivity on a 300x200 red JPEG tagged with EXIF orientation 6, opened through
 * preview() with a camera facing of 0 or 1. The tests cover how the shown bitmap is turned and
 * mirrored, the caption that a tap on the image container shows, focuses or hides and that can be
 * dragged, and the 1 to 10 duration picker. They also cover the send button that writes photo.jpg
 * to the cache and opens SendActivity, and the size tiers of ImageDimensions. preview() fills the
 * a, container and text fields the helpers read, so tests call it first; imageDimensionTiers uses
 * none of them.
 */
package com.privarel.android.preview;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.privarel.android.R;
import com.privarel.android.TestSetup;
import com.privarel.android.activities.PreviewActivity;
import com.privarel.android.activities.SendActivity;
import com.privarel.android.utils.ImageDimensions;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PreviewActivity a;
    private View container;
    private EditText text;

    /** Opens the preview of a 300x200 camera shot tagged with EXIF orientation 6. */
    private Bitmap preview(int cameraFacing) throws Exception {
        File f = TestSetup.jpeg(tmp.newFile(), 300, 200, 0xFF0000);
        ExifInterface exif = new ExifInterface(f.getPath());
        // EXIF orientation 6 means the stored image must be turned 90 degrees clockwise to stand
        // upright, so the 300x200 shot shows as 200x300.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(f).toString()).putExtra("camera_facing", cameraFacing);
        a = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        container = a.findViewById(R.id.image_container);
        text = a.findViewById(R.id.text);
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private int top() {
        // The caption's position is held in its top margin, which dragging changes.
        return ((ViewGroup.MarginLayoutParams) text.getLayoutParams()).topMargin;
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private static float[] madeWith(Bitmap b) {
        float[] v = new float[9];
        // Robolectric records the matrix a bitmap was created with, and its nine values are read
        // out in Matrix index order.
        shadowOf(b).getCreatedFromMatrix().getValues(v);
        return v;
    }

    @Test
    public void photoIsUprightAndMirroredForTheFrontCamera() throws Exception {
        Bitmap back = preview(0);
        assertEquals(200, back.getWidth());
        assertEquals(300, back.getHeight());
        // A 90-degree clockwise turn puts sin 90 = 1 in MSKEW_Y, with 0 on the diagonal.
        assertEquals("turned clockwise", 1f, madeWith(back)[Matrix.MSKEW_Y], 0);
        Bitmap front = preview(1);
        // The front camera adds a horizontal flip, so the x scale is -1.
        assertEquals("mirrored", -1f, madeWith(front)[Matrix.MSCALE_X], 0);
    }

    @Test
    public void captionShowsTakesTextHidesKeyboardAndDrags() throws Exception {
        preview(0);
        // The first tap on the container shows the caption, focuses it and opens the keyboard.
        container.performClick();
        assertEquals(VISIBLE, text.getVisibility());
        assertTrue(text.hasFocus());
        assertTrue(keyboardShown());
        text.setText("hello");
        // With text present, a second tap ends editing: the keyboard closes and focus is lost, but
        // the caption stays visible.
        container.performClick();
        assertFalse(keyboardShown());
        assertFalse(text.hasFocus());
        assertEquals(VISIBLE, text.getVisibility());
        // DOWN and a MOVE at y 40 set the drag's reference point, and a MOVE to y 55 then shifts
        // the top margin by 55 - 40 = 15.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 40, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 40, 0));
        int start = top();
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 55, 0));
        assertEquals(start + 15, top());
    }

    @Test
    public void durationDialogSetsOnOkOnly() throws Exception {
        preview(0);
        TextView time = a.findViewById(R.id.time);
        // The duration starts at 5.
        assertEquals("5", time.getText().toString());
        for (int id : new int[]{R.id.button1, R.id.button2}) {
            time.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            NumberPicker np = d.findViewById(R.id.numberPicker1);
            assertEquals(1, np.getMinValue());
            assertEquals(10, np.getMaxValue());
            // button1 confirms 7 and the label follows; button2 closes the dialog with 3 picked
            // and the label keeps 7, so only OK applies the value.
            np.setValue(id == R.id.button1 ? 7 : 3);
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
            assertEquals("7", time.getText().toString());
        }
    }

    @Test
    public void okWritesThePhotoAndOpensSend() throws Exception {
        preview(0);
        ((TextView) a.findViewById(R.id.time)).setText("7");
        // Sending writes the preview to photo.jpg in the cache dir at the container's width and
        // hands its path and the duration text on to SendActivity.
        a.findViewById(R.id.send_button).performClick();
        File photo = new File(a.getCacheDir(), "photo.jpg");
        Bitmap written = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(container.getWidth(), written.getWidth());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("path"));
        assertEquals("7", next.getStringExtra("time"));
    }

    @Test
    public void captionTapBranches() throws Exception {
        preview(0);
        container.performClick();
        container.performClick();
        // Tapping away from an empty caption hides it instead of leaving a blank box.
        assertEquals("an empty caption is hidden", INVISIBLE, text.getVisibility());
        assertFalse(keyboardShown());
        container.performClick();
        text.setText("hi");
        container.performClick();
        // Once the caption has lost focus, a further tap changes nothing: it stays visible and the
        // keyboard stays closed.
        container.performClick();
        assertEquals("an unfocused caption is left alone", VISIBLE, text.getVisibility());
        assertFalse(keyboardShown());
    }

    @Test
    public void dragPassesTouchesOnAndEndsEditing() throws Exception {
        preview(0);
        container.performClick();
        // DOWN and MOVE return false, leaving the event to the view's own handling, and a MOVE
        // drops the caption's focus; other actions such as ACTION_OUTSIDE are consumed.
        assertFalse(a.onTouch(text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0)));
        assertFalse(a.onTouch(text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 4, 0)));
        assertFalse(text.hasFocus());
        assertTrue(a.onTouch(text, MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 4, 0)));
    }

    @Test
    public void imageDimensionTiers() {
        float[] free = {0f, 49.9f, 50f, 100f, 199.9f, 200f};
        // Tier edges at 50, 100 and 200: 49.9 stays in the lowest 254x381 tier, 50 moves to
        // 360x540, 100 and 199.9 give 510x763, and 200 gives 720x1080.
        int[][] sizes = {{254, 381}, {254, 381}, {360, 540}, {510, 763}, {510, 763}, {720, 1080}};
        for (int i = 0; i < free.length; i++) {
            // free is a static field of ImageDimensions, set by reflection to probe each tier
            // edge.
            ReflectionHelpers.setStaticField(ImageDimensions.class, "free", free[i]);
            Integer[] d = ImageDimensions.getDimensions(1);
            assertEquals(sizes[i][0], (int) d[0]);
            assertEquals(sizes[i][1], (int) d[1]);
        }
        // With free still at 200, an argument of 2 gives a height of 540 instead of 1080.
        assertEquals(540, (int) ImageDimensions.getDimensions(2)[1]);
    }
}
