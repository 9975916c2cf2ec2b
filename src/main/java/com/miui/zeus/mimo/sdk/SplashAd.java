package com.miui.zeus.mimo.sdk;

/**
 * The host app's listener for a splash ad.
 */
public class SplashAd {

    /**
     * onAdShow comes once the picture is in the container; onAdDismissed comes DISPLAY_TIME ms
     * later, never from destroy.
     */
    public interface SplashAdListener {
        void onAdLoaded();

        void onAdLoadFailed(int code, String msg);

        void onAdShow();

        void onAdClick();

        void onAdDismissed();
    }
}
