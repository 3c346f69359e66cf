package com.privarel.android.tasks;

/** Saves a video snap's bytes as a new .mp4 in the PhotoSaver folder. */
public class SaveVideoTask extends SaveMediaTask {

    public SaveVideoTask() {
        super("VID_", ".mp4");
    }
}
