package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

/**
 * Shows an interstitial ad in a full-screen dialog over the host's activity and hands the view's
 * events on to the host's listener.
 */
public class InterstitialAdController implements InterstitialVideoView.InterstitialListener {
    public static final String TAG = "InterstitialAdController";

    public Dialog dialog;
    public InterstitialVideoView videoView;
    public InterstitialAd.InterstitialAdInteractionListener listener;

    /**
     * Must be called on the main thread. A video ad starts playing; a picture ad goes straight to
     * its end page.
     */
    public void show(Activity activity, BaseAdInfo adInfo, InterstitialAd.InterstitialAdInteractionListener listener) {
        Logger.info(TAG, "show");
        // Stored before the view exists, because the view may report events as soon as playback or
        // the end page starts.
        this.listener = listener;
        videoView = new InterstitialVideoView(activity);
        videoView.setInterstitialListener(this);
        videoView.setAdInfo(adInfo);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(videoView);
        dialog.show();
        if (adInfo.isVideoMaterial()) {
            videoView.startPlayback();
        } else {
            videoView.showEndPage();
        }
    }

    /**
     * Takes the ad off the screen, without reporting a close.
     */
    public void destroy() {
        // The null checks let destroy run before show or run twice. Only the dialog is cleared, so
        // a repeat call stops playback again but does not dismiss again.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onAdClick() {
        // Null until show has been called.
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onClose() {
        // Dismisses first, so the ad is off screen when the host's onAdClosed runs.
        destroy();
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onVideoEnd() {
        if (listener != null) {
            listener.onVideoEnd();
        }
    }

    @Override
    public void onVideoStart() {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (listener != null) {
            listener.onVideoResume();
        }
    }
}
