package com.privarel.android.tasks;

/** Saves a photo snap's bytes as a new .jpg in the PhotoSaver folder. */
public class SavePhotoTask extends SaveMediaTask {

    public SavePhotoTask() {
        super("IMG_", ".jpg");
    }
}
