/*
 * Couples a MediaPlayer to this view's surface, whichever of the two arrives first: setDataSource
 * and onSurfaceTextureAvailable each attach the surface if the other side already exists.
 * Preparation is asynchronous, so play and stop only record the request until onPrepared, which
 * starts playback if play came first. Methods that touch the player are synchronized on the view.
 * Detaching from the window releases the player.
 */
package com.privarel.android.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A TextureView that plays a video through a MediaPlayer drawn on its SurfaceTexture. play()
 * before the player is prepared starts it once it is.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    private MediaPlayer player;
    private Surface surface;
    private MediaPlayerListener listener;
    /**
     * prepared is true only for the current player, after its onPrepared. playRequested and
     * looping outlive a player, so a new source inherits them.
     */
    private boolean prepared, playRequested, looping;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public synchronized void setDataSource(FileDescriptor fd) throws IOException {
        // The old player is released first. Listeners and looping are set before prepareAsync so
        // that no callback is missed.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setLooping(looping);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setDataSource(fd);
        player.prepareAsync();
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void play() {
        // Recorded even before preparation; onPrepared starts playback from this flag.
        playRequested = true;
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void stop() {
        playRequested = false;
        if (prepared && player.isPlaying()) {
            player.pause();
            // Stopping rewinds to the start, so the next play begins from zero.
            player.seekTo(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (this) {
            // A callback from a player that a newer setDataSource replaced is ignored.
            if (mp != player) {
                return;
            }
            prepared = true;
            if (playRequested) {
                mp.start();
            }
        }
        // The listener is called outside the lock.
        if (listener != null) {
            listener.onVideoPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With looping on, MediaPlayer reports no completion, so onVideoEnd comes only from
        // non-looping playback.
        if (listener != null) {
            listener.onVideoEnd();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // After detaching, a new setDataSource is needed before play works again.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
