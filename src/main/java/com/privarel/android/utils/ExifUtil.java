/*
 * Prepares a camera image for display. decodeUri scales it down while decoding, getOrientation
 * reads the EXIF orientation from the file, and rotateBitmap applies that orientation.
 * getOrientation reads uri.getPath() as a file path, so it fits file: uris such as the one
 * HomeActivity sends.
 */
package com.privarel.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Decodes a captured image at a reduced size and turns it upright by its EXIF orientation. */
public class ExifUtil {

    /** Decodes the image with the largest power-of-two sample size that keeps both sides at least size. */
    public static Bitmap decodeUri(Context context, Uri uri, int size) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The first pass reads only the bounds into outWidth and outHeight, without decoding
        // pixels.
        decode(context, uri, o);
        int scale = 1;
        // Example: for a 4000x3000 image with size 700, scale doubles to 4 and stops there, since
        // 4000/8 = 500 is below 700. The bitmap then decodes at 1000x750.
        while (o.outWidth / (scale * 2) >= size && o.outHeight / (scale * 2) >= size)
            scale *= 2;
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return decode(context, uri, o2);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options o) throws FileNotFoundException {
        // A new stream is opened for each pass, because the first decode consumes it.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, o);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static int getOrientation(Context context, Uri uri) {
        try {
            return new ExifInterface(uri.getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e("ExifUtil", e.toString());
            // An unreadable file counts as upright, so no rotation follows.
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static Bitmap rotateBitmap(String path, Bitmap bitmap, int orientation) {
        Matrix m = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90 degree turn followed by a horizontal mirror; transverse below
                // is the same with -90.
                m.setRotate(90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                m.setRotate(-90);
                m.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.setRotate(-90);
                break;
            default:
                // Normal, undefined and any other orientation return the same bitmap, with no
                // copy.
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // The input is recycled whenever a new bitmap was made, so callers must use only the
        // returned one.
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }
}
