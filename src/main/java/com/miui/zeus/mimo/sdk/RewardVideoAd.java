/*
 * Groups the reward video's callbacks: loading reports the request and the load separately, and
 * interaction reports clicks, playback and dismissal.
 */
package com.miui.zeus.mimo.sdk;

/**
 * The host app's listeners for a reward video ad.
 */
public class RewardVideoAd {

    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface RewardVideoInteractionListener {
        void onAdClick();

        void onAdDismissed();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoComplete();
    }
}
