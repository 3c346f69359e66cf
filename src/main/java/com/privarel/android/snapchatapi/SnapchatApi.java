/*
 * Builds the HTTP requests for the snap service on one shared OkHttpClient. Every address comes
 * from url, which reads the base on each call, so a changed preference applies to the next
 * request. login and getBlob run asynchronously and hand the result to the caller's Callback on an
 * OkHttp thread. send blocks and returns whether the upload succeeded, so it must run off the UI
 * thread, as SendSnapTask runs it.
 */
package com.privarel.android.snapchatapi;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.privarel.android.R;
import com.privarel.android.snapchatapi.requests.BlobRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls to the snap service. Its base address is the string resource api_base_url, which the
 * default preference "api_base_url" overrides.
 */
public class SnapchatApi {

    /**
     * One client for all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static HttpUrl url(Context context, String path) {
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("api_base_url", context.getString(R.string.api_base_url));
        // The path resolves against the base like a relative link. A base ending in /api/ gives
        // /api/login, while /api without the final slash gives /login.
        return HttpUrl.get(base).resolve(path);
    }

    /** The response body is the snap's media; a snap not sent to the user is not successful. */
    public static void getBlob(Context context, BlobRequest request, Callback callback) {
        // addQueryParameter encodes both values, so names with spaces or symbols arrive intact.
        HttpUrl url = url(context, "blob").newBuilder()
                .addQueryParameter("username", request.getUsername())
                .addQueryParameter("id", request.getId())
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    /** The response body is the user's JSON; a wrong password gives 401 with a message. */
    public static void login(Context context, String username, String password, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .build();
        client.newCall(new Request.Builder().url(url(context, "login")).post(body).build()).enqueue(callback);
    }

    public static boolean send(Context context, String username, String password, List<String> receivers,
                               File photo, String time, boolean toStory) throws IOException {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username)
                .addFormDataPart("password", password)
                .addFormDataPart("receivers", TextUtils.join(",", receivers))
                .addFormDataPart("time", time)
                .addFormDataPart("story", String.valueOf(toStory))
                .addFormDataPart("photo", photo.getName(), RequestBody.create(MediaType.get("image/jpeg"), photo))
                .build();
        Request request = new Request.Builder().url(url(context, "send")).post(body).build();
        // The try block closes the response. A network failure throws IOException, while an error
        // status returns false.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        }
    }
}
