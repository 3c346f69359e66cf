/*
 * Realm model that groups a list of Header pairs under an endpoint string and a timestamp.
 */
package com.privarel.android.database.models;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Headers extends RealmObject {
    private String endpoint;
    /**
     * A boxed Long, so the timestamp can be null when unset, unlike a primitive field.
     */
    private Long timestamp;
    private RealmList<Header> headers;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public RealmList<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(RealmList<Header> headers) {
        this.headers = headers;
    }
}
