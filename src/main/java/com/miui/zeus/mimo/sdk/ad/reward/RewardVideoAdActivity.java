package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;
import android.os.Bundle;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

/**
 * Plays a reward video ad full screen. The ad comes in the intent's "key_baseadinfo" extra and
 * the host's listener is found by the ad's upId. The video pauses while the activity is paused;
 * closing the end page dismisses the ad.
 */
public class RewardVideoAdActivity extends Activity implements InterstitialVideoView.InterstitialListener {
    public static final String TAG = "RewardVideoAdActivity";

    public BaseAdInfo adInfo;
    public RewardVideoAd.RewardVideoInteractionListener listener;
    public InterstitialVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, adInfo is null and the next line throws.
        adInfo = (BaseAdInfo) getIntent().getSerializableExtra("key_baseadinfo");
        // Null when no listener is registered for this upId; every callback below checks for that.
        listener = InteractionListenerManager.getInstance().getListener(adInfo.getUpId());
        Logger.info(TAG, "onCreate upId=", adInfo.getUpId());
        videoView = new InterstitialVideoView(this);
        videoView.setInterstitialListener(this);
        videoView.setAdInfo(adInfo);
        setContentView(videoView);
    }

    /**
     * Starts the video, or resumes it after onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call starts the video the first time
        // too.
        videoView.startPlayback();
    }

    @Override
    protected void onPause() {
        videoView.pausePlayback();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onClose() {
        // Reports the dismissal before finishing the activity.
        if (listener != null) {
            listener.onAdDismissed();
        }
        finish();
    }

    @Override
    public void onVideoEnd() {
        if (listener != null) {
            listener.onVideoComplete();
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
