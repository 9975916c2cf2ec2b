package com.miui.zeus.mimo.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

// SKELETON: to be filled in (issue 5)
public abstract class BaseVideoView extends FrameLayout {
    public boolean isMuted;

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

    public abstract void updateMuteState(boolean mute);

    public void setAdInfo(BaseAdInfo adInfo) {
    }

    public void startPlayback() {
    }

    public void pausePlayback() {
    }

    public void stopPlayback() {
    }

    public void setMute(boolean mute) {
        isMuted = mute;
    }

    public void setOnVideoAdListener(VideoAdListener listener) {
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
