package com.miui.zeus.mimo.sdk.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.network.DisplayUtil;

/**
 * Base of the ad views that play a cached video in the TextureVideoView of their layout. It
 * reports the player's events (prepared, start or resume, pause, complete, error and, while
 * playing, progress) to its VideoAdListener. setMute and stopPlayback report nothing, since the
 * listeners call them from their own callbacks.
 */
public abstract class BaseVideoView extends FrameLayout {
    public static final String TAG = "BaseVideoView";
    /**
     * Time between two onProgress calls while playing (ms).
     */
    public static final long PROGRESS_INTERVAL = 250L;

    /**
     * Kept across ads and applied to each new video in setAdInfo.
     */
    public boolean isMuted;
    private VideoAdListener videoAdListener;
    /**
     * A start was asked for and no pause or stop since; a start asked for before the player is
     * prepared takes effect in onPrepared.
     */
    private boolean isPlayRequested;
    /**
     * Paused since the last start, so the next start is reported as a resume.
     */
    private boolean isPaused;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerListener playerListener = new PlayerListener();
    /**
     * Reschedules itself only while playing, so the chain ends by itself after a pause, completion
     * or error.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            TextureVideoView videoView = getTextureVideoView();
            if (videoView.isPlaying()) {
                if (videoAdListener != null) {
                    videoAdListener.onProgress(videoView.getCurrentPosition(), videoView.getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public BaseVideoView(Context context) {
        super(context);
        initViews(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public abstract void initViews(Context context);

    public abstract TextureVideoView getTextureVideoView();

    public abstract ImageView getBackgroundImageView();

    /**
     * Shows mute in the view's own controls; called when an ad is set.
     */
    public abstract void updateMuteState(boolean mute);

    /**
     * Shows the ad's cached picture (path in requestId) and, for video material, prepares its
     * cached video (path in sessionId) with the current mute state.
     */
    public void setAdInfo(BaseAdInfo adInfo) {
        // decodeFile gives null for a missing or unreadable file, which clears the picture.
        getBackgroundImageView().setImageBitmap(
                BitmapFactory.decodeFile(adInfo.getRequestId(), DisplayUtil.getBitmapOptions()));
        if (adInfo.isVideoMaterial()) {
            TextureVideoView videoView = getTextureVideoView();
            // These are set before setVideoPath because the new player takes the completion and
            // error listeners when it is created.
            videoView.setOnPreparedListener(playerListener);
            videoView.setOnCompletionListener(playerListener);
            videoView.setOnErrorListener(playerListener);
            videoView.setVolume(isMuted ? 0f : 1f);
            // Resetting this makes the first start of a new video report as a start, not a resume.
            isPaused = false;
            videoView.setVideoPath(adInfo.getSessionId());
            updateMuteState(isMuted);
        }
    }

    /**
     * Starts or resumes the video, now if it is prepared, otherwise once it is.
     */
    public void startPlayback() {
        // Set before the prepared check, so onPrepared starts a video that was asked for too
        // early.
        isPlayRequested = true;
        TextureVideoView videoView = getTextureVideoView();
        // If it is already playing, there is no second start and no second report.
        if (!videoView.isPrepared() || videoView.isPlaying()) {
            return;
        }
        videoView.start();
        boolean resumed = isPaused;
        isPaused = false;
        // Removing first keeps a single progress chain; two chains would report progress twice per
        // interval.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        if (videoAdListener != null) {
            if (resumed) {
                videoAdListener.onVideoResume();
            } else {
                videoAdListener.onVideoStart();
            }
        }
    }

    /**
     * Pauses the video; reports onVideoPause only when it was playing.
     */
    public void pausePlayback() {
        // Cleared even when not playing, so a start still waiting on prepare is cancelled.
        isPlayRequested = false;
        TextureVideoView videoView = getTextureVideoView();
        if (!videoView.isPlaying()) {
            return;
        }
        videoView.pause();
        handler.removeCallbacks(progressRunnable);
        isPaused = true;
        if (videoAdListener != null) {
            videoAdListener.onVideoPause();
        }
    }

    /**
     * Stops the video and releases its player, reporting nothing.
     */
    public void stopPlayback() {
        // isPaused is left as is; setAdInfo resets it for the next video.
        isPlayRequested = false;
        handler.removeCallbacks(progressRunnable);
        getTextureVideoView().stopPlayback();
    }

    public void setMute(boolean mute) {
        isMuted = mute;
        getTextureVideoView().setVolume(mute ? 0f : 1f);
    }

    public void setOnVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    /**
     * Turns the player's own events into VideoAdListener calls.
     */
    private final class PlayerListener implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (videoAdListener != null) {
                videoAdListener.onVideoPrepared();
            }
            // Goes through startPlayback, which sets the flag again and reports a start or a
            // resume.
            if (isPlayRequested) {
                startPlayback();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            handler.removeCallbacks(progressRunnable);
            isPlayRequested = false;
            // Cleared so that a replay after completion is reported as a start.
            isPaused = false;
            if (videoAdListener != null) {
                videoAdListener.onVideoComplete();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "onError what:" + what + " extra:" + extra);
            handler.removeCallbacks(progressRunnable);
            isPlayRequested = false;
            if (videoAdListener != null) {
                videoAdListener.onVideoError();
            }
            // Returning true keeps MediaPlayer from also calling onCompletion.
            return true;
        }
    }

    public interface VideoAdListener {
        void onVideoBuffering();

        void onVideoPrepared();

        void onVideoStart();

        void onVideoComplete();

        void onVideoEnd();

        void onVideoPause();

        void onVideoResume();

        void onMuteChanged(boolean isMute);

        void onVideoError();

        void onVolumeUnavailable();

        void onProgress(int progress, int duration);
    }
}
