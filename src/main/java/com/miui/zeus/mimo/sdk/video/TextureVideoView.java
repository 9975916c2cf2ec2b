package com.miui.zeus.mimo.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.miui.zeus.mimo.sdk.utils.Logger;

/**
 * A TextureView that plays a video file with a MediaPlayer. The player prepares as soon as it has
 * a path and gets the surface whenever the view has one, so it never waits for the surface.
 * Playback controls act only once the player is prepared; BaseVideoView starts it from
 * its prepared listener when a start was asked for earlier.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener {
    public static final String TAG = "TextureVideoView";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean isPrepared;
    private boolean isLooping;
    private float volume = 1f;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Releases any earlier player and prepares a new one for the file at path. A file the player
     * cannot open is reported to the error listener.
     */
    public void setVideoPath(String path) {
        // Releases the earlier player first, so each view has at most one player.
        stopPlayback();
        mediaPlayer = new MediaPlayer();
        // This view takes the prepared event so isPrepared is set before it is forwarded.
        mediaPlayer.setOnPreparedListener(this);
        // The completion and error listeners are read only here. Setting them later doesn't reach
        // this player.
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        try {
            mediaPlayer.setDataSource(path);
            // Without a surface yet, onSurfaceTextureAvailable attaches one later; preparing
            // doesn't wait for it.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "setVideoPath e:", e);
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void start() {
        // MediaPlayer throws IllegalStateException if started before it is prepared, hence the
        // flag check.
        if (isPrepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the player; a new setVideoPath is needed to play again.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // With isPrepared false, position and duration read 0 and the controls do nothing.
        isPrepared = false;
    }

    public void seekTo(int msec) {
        if (isPrepared) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        // Checks isPrepared first, because mediaPlayer is null after stopPlayback.
        return isPrepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return isPrepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isPrepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Volume from 0 (silent) to 1, kept for players made later.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setLooping(boolean looping) {
        isLooping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detaches the surface before releasing it, so the player never draws into a released
            // surface.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
