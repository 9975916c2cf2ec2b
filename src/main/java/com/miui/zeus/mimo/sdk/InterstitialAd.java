/*
 * Groups the two callback interfaces of an interstitial ad: one reports the load result, the other
 * reports events while the ad is on screen.
 */
package com.miui.zeus.mimo.sdk;

/**
 * The host app's listeners for an interstitial ad.
 */
public class InterstitialAd {

    public interface InterstitialAdLoadListener {
        void onAdLoadSuccess();

        void onAdLoadFailed(int code, String msg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdClosed();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }
}
