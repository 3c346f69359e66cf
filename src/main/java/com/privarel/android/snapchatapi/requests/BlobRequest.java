package com.privarel.android.snapchatapi.requests;

/** Asks the snap service for the media of the snap with this id, sent to this user. */
public class BlobRequest {

    private final String username;
    private final String id;

    public BlobRequest(String username, String id) {
        this.username = username;
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getId() {
        return id;
    }
}
