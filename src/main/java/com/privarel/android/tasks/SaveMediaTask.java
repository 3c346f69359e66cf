/*
 * Base of the photo and video save tasks. doInBackground writes the first byte array passed to
 * execute into a new file in the PhotoSaver folder. It returns that file, or null when making the
 * folder or writing fails. Subclasses only fix the name prefix and suffix.
 */
package com.privarel.android.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the bytes it is given as a new file in the PhotoSaver folder of the shared pictures. */
abstract class SaveMediaTask extends AsyncTask<byte[], Void, File> {

    private final String prefix, suffix;

    SaveMediaTask(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    protected File doInBackground(byte[]... data) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoSaver");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            // createTempFile adds a random part and always makes a new file. With prefix IMG_ and
            // suffix .jpg, the name is IMG_, the current milliseconds, an underscore, random
            // digits, then .jpg.
            File file = File.createTempFile(prefix + System.currentTimeMillis() + "_", suffix, dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data[0]);
            }
            return file;
        } catch (IOException e) {
            Log.e("SaveMediaTask", "saving failed", e);
            return null;
        }
    }
}
