/*
 * Prepares Robolectric tests against a local snap service. startServer writes the given seed lines
 * to seed.txt, starts SnapServer on a port the system picks, stores its address as api_base_url in
 * the default preferences, and clears RealmManager's static config and user. login then runs the
 * app's own login call, blocks on an Answer future for the reply and stores the returned user with
 * its password. jpeg writes solid-colour images that seed lines refer to by file name. Callers run
 * startServer before login and stop the returned server themselves.
 */
package com.privarel.android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privarel.android.database.RealmManager;
import com.privarel.android.snapchatapi.SnapchatApi;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.robolectric.RuntimeEnvironment;

import snapserver.SnapServer;

/** Test helper: the stand-in snap service on a free port, the app pointed at it, a clean Realm. */
public final class TestSetup {

    private TestSetup() {
    }

    public static HttpServer startServer(File dir, String... seedLines) throws IOException {
        File seed = new File(dir, "seed.txt");
        Files.write(seed.toPath(), Arrays.asList(seedLines), StandardCharsets.UTF_8);
        HttpServer server = SnapServer.start(0, seed);
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the address is stored before this method
        // returns and any request can use it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("api_base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        // Clearing both statics drops the Realm config and user an earlier test left, so each test
        // starts without them.
        RealmManager.realmConfig = null;
        RealmManager.user = null;
        return server;
    }

    /** Logs in through the service and stores the user, as HomeActivity does. */
    public static void login(String username, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RealmManager.init(context);
        Answer answer = new Answer();
        SnapchatApi.login(context, username, password, answer);
        // Waits at most ten seconds; a timeout or an onFailure call surfaces here as an exception
        // instead of leaving the test hanging.
        Response response = answer.get(10, TimeUnit.SECONDS);
        if (!response.isSuccessful()) {
            throw new IOException("login refused: " + response.body().string());
        }
        RealmManager.storeUser(response.body().byteStream(), password);
    }

    /** An OkHttp callback whose answer can be waited for. */
    public static final class Answer extends CompletableFuture<Response> implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            // Completing exceptionally makes the waiting get call throw, carrying the network
            // error.
            completeExceptionally(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            complete(response);
        }
    }

    public static File jpeg(File file, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        // Color(int) takes the low 24 bits as red, green and blue, so 0xff0000 fills the image
        // red; TYPE_INT_RGB keeps no alpha.
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
