package com.privarel.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privarel.android.R;
import com.privarel.android.utils.ExifUtil;
import com.privarel.android.utils.ImageDimensions;
import com.privarel.android.views.CustomEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a captured image with an optional draggable caption and a duration from 1 to 10. clickOk
 * flattens the whole container into a JPEG in the cache and passes its path and the duration on to
 * SendActivity.
 */
public class PreviewActivity
        extends BaseAppCompatActivity implements NumberPicker.OnValueChangeListener, View.OnFocusChangeListener, View.OnTouchListener {

    private int mPrevious;
    private ImageView image;
    private Integer currentId;
    private ImageView sendButton;
    private CustomEditText text;
    private RelativeLayout imageContainer;
    private boolean textVisible;
    private RelativeLayout backgroundText;
    private int height;

    private int previousBottom;
    private int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchY;
    private float mLastTouchX;
    private float mPosY;
    private float mPosX;
    private float initY;
    private TextView timeButton;
    private int positionText = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        sendButton = (ImageView) findViewById(R.id.send_button);
        timeButton = (TextView) findViewById(R.id.time);
        imageContainer = (RelativeLayout)findViewById(R.id.image_container);
        backgroundText = (RelativeLayout)findViewById(R.id.background_text);
        text = (CustomEditText) findViewById(R.id.text);
        text.setVisibility(View.INVISIBLE);
        timeButton.setText("5");

        Intent intent = getIntent();
        image = (ImageView)findViewById(R.id.image);
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        currentId = intent.getIntExtra("camera_facing",-1);
        try {
            // The decoded bitmap is rotated by its EXIF orientation before display, so it appears
            // upright whatever the capture orientation.
            Bitmap b  = ExifUtil.decodeUri(this,uri, ImageDimensions.getDimensions(1)[1]);
            int orientation = ExifUtil.getOrientation(this, uri);
            BitmapDrawable d = new BitmapDrawable(ExifUtil.rotateBitmap(uri.getPath(),b,orientation));
            // A camera_facing value of 1 mirrors the image horizontally. A missing extra defaults
            // to -1, which leaves it unflipped.
            if (currentId==1)
                d  = flip(d);
            image.setImageDrawable(d);
        } catch (FileNotFoundException | NullPointerException ex) {
        }
        text.setOnFocusChangeListener(this);

        final Window mRootWindow  = getWindow();
        final View mRootView = mRootWindow.getDecorView().findViewById(android.R.id.content);

        // This runs on every layout pass. The frame bottom is compared with the last one seen, so
        // the caption is only moved when the visible area actually changes.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
            // Detects whether the soft keyboard is shown or hidden
                Rect r = new Rect();
                View view = mRootWindow.getDecorView();
                view.getWindowVisibleDisplayFrame(r);
                if (previousBottom != r.bottom) {
                    // height stays 0 until onWindowFocusChanged sets it, so early passes take the
                    // closed branch. The keyboard counts as open only when the visible bottom is
                    // more than 10 px above the display height.
                    if (r.bottom < height - 10) {
                        // Keyboard is shown
                        Log.i("KEYBOARD","OPEN");
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                        // This pins the caption just above the keyboard. For example, with
                        // r.bottom 1100 and a caption 120 high, the top margin is 980.
                        mlp.setMargins(0,r.bottom-text.getMeasuredHeight(),0,0);
                        text.setLayoutParams(mlp);


                    } else {
                        // When activity first open (this keyboard), and closed...
                        Log.i("KEYBOARD","CLOSE");
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                        // This restores the position the user dragged to, or the centred default.
                        mlp.setMargins(0, positionText, 0, 0);
                        text.setLayoutParams(mlp);
                    }
                    // This is recorded only when the bottom changes, so identical layout passes
                    // are ignored.
                    previousBottom = r.bottom;
                }
            }});
        text.setOnTouchListener(this);
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap shows the caption and asks for the keyboard. Later taps either
                // hide an empty caption or end editing.
                if (text.getVisibility()==View.INVISIBLE){

                     textVisible = true;
                    Log.i("KEYBOARD","REQUEST FOCUS");
                        text.setVisibility(View.VISIBLE);
                        text.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);

                }
                else {
                    // An empty caption is hidden. A non-empty caption stays visible.
                    if (text.getText().length() == 0)
                        text.setVisibility(View.INVISIBLE);
                    // This runs for an empty caption, or for a non-empty one being edited. A
                    // non-empty caption without focus is left untouched.
                    if (text.getText().length() == 0 || (text.hasFocus() && text.getText().length()>0)) {
                        Log.i("KEYBOARD", Boolean.toString(text.hasFocus()));
                        text.clearFocus();
                        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // This closes the keyboard, and keeps it closed if the user already hid it.
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        textVisible = false;
                    }
                }
            }
        });
    }

    /**
     * Drags the caption vertically. DOWN records the start y, and each MOVE adds (y - initY) to
     * the top margin. DOWN, MOVE, UP and CANCEL return false, so the EditText still receives them.
     * Any other action is reported as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean processed = false;

        final int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        int position = positionText;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // For a plain ACTION_DOWN the index bits are zero, so this is pointer 0.
                final int pointerIndex = ((action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

                initY = e.getY(pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // y is relative to the caption, which moves with the finger. For example, DOWN at
                // 40 and MOVE at 55 shift it by 15.
                positionText+=Math.round(y - initY);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                mlp.setMargins(0,positionText,0,0);
                text.setLayoutParams(mlp);
                // Dragging ends editing and recentres the text inside the caption.
                text.clearFocus();
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;

            default:
                processed = true;
                break;
}
        return processed;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // the height will be set at this point
        super.onWindowFocusChanged(hasFocus);
        Log.i("KEYBOARD","FOCUS CHANGED WINDOW");
        Display display = getWindowManager().getDefaultDisplay();
        height = display.getHeight();
        // The caption is centred only while positionText is still 0, so later focus changes keep a
        // dragged position. For example, with a height of 1920 and a caption 120 high it becomes
        // 900.
        if (positionText == 0)
            positionText = height/2 - text.getMeasuredHeight()/2;
        Log.i("KEYBOARD","HEIGHT "+Integer.toString(height));

    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final Rect r = new Rect();
        final View rootview = getWindow().getDecorView();
        rootview.getWindowVisibleDisplayFrame(r);
    }

    /*
        NUMBER PICKER CHANGED VALUE
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

    /*
        SHOWS THE NUMBER PICKER
     */
    public void show(View v) {

        // The picker is limited to 1 to 10 without wrapping. OK copies the value into timeButton,
        // which starts at "5". Cancel leaves it unchanged.
        final Dialog d = new Dialog(this);
        d.setTitle("Choose a duration!");
        d.setContentView(R.layout.dialog);
        Button b1 = (Button) d.findViewById(R.id.button1);
        Button b2 = (Button) d.findViewById(R.id.button2);
        final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
        np.setMaxValue(10);
        np.setMinValue(1);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener(this);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickOk sends this label text as the "time" extra.
                timeButton.setText(String.valueOf(np.getValue()));
                d.dismiss();
            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();

    }

    /*
            FLIPS BITMAP -> for front-facing images
     */
    public BitmapDrawable flip(BitmapDrawable d) {
        // preScale(-1, 1) mirrors across the y axis. createBitmap applies the matrix and keeps the
        // source width and height.
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap src = d.getBitmap();
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return new BitmapDrawable(dst);
    }

    /**
     * The drawing cache captures the image and caption overlay together, so the caption is burned
     * into the sent picture.
     */
    public void clickOk(View v) {
        // IMAGE
            imageContainer.setDrawingCacheEnabled(true);
            // The cache is enabled only for this copy.
            Bitmap cropped_data = Bitmap.createScaledBitmap(imageContainer.getDrawingCache(),imageContainer.getWidth(),imageContainer.getHeight(),true);
            imageContainer.setDrawingCacheEnabled(false);
            // The file has a fixed name in the cache dir, so every send overwrites the previous
            // photo.
            File f = new File(getCacheDir(),"photo.jpg");
            try {
                // A failure here is only logged, because the FileOutputStream below creates the
                // file anyway.
                f.createNewFile();
            } catch (IOException e) {
                Log.e("Error creating file",e.toString());
            }

            //Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 100. The bytes are taken before the bitmap is recycled.
            cropped_data.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();

            cropped_data.recycle();
            FileOutputStream fos = null;
            try {

                fos = new FileOutputStream(f);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();

                // SendActivity starts only if the write succeeded. Any IOException just logs and
                // stays on this screen.
                Intent intent = new Intent(this, SendActivity.class);
                intent.putExtra("time", timeButton.getText());
                intent.putExtra("path", f.getAbsolutePath());
                startActivity(intent);


            } catch (IOException e) {
                Log.e("IOException",e.toString());
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    Log.e("IOException",e.toString());
                }
            }
        }
    }
