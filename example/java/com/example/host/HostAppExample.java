/*
 * Drives the SDK through one session as a host app would: run starts the local ad server, makes a
 * Robolectric activity the SDK's context, points AdRequestInvoker at the server's /ad path, then
 * runs the interstitial, reward, splash and feed sections in that order. The sections share the
 * loaded flag: a section resets it, an SDK callback sets it, and waitUntil pumps the main looper
 * until it flips, so results that the SDK posts from background threads can reach the main thread.
 * The looper clock moves forward only through idle and waitUntil, which is how the count-down, the
 * video end and the splash display time are reached. The server is stopped in a finally block even
 * when a section throws.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.ad.interstitial.InterstitialAdImpl;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl;
import com.miui.zeus.mimo.sdk.ad.splash.SplashAdImpl;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.AppContextHolder;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;

import adserver.AdServerStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A short host app that uses the SDK, with Robolectric as its Android host. It starts the ad
 * server stand-in, hands the SDK its context and the stand-in's address, then loads and shows each
 * kind of ad as a host app would and prints every callback that comes back. Not one of the tests:
 * run it with `mvn -q test -Dtest=HostAppExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * Shared by every section: set to false before an SDK call and to true by that call's success
     * or failure callback, then polled by waitUntil, so each section must reset it before it
     * waits.
     */
    private boolean loaded;

    /**
     * Runs under JUnit only so that Robolectric supplies Android; the media info provider must be
     * in place before any ad plays, so every video reports a 15000 ms duration.
     */
    @Test
    public void run() throws Exception {
        // The device's player: every video lasts 15 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // The server's base URL feeds the /ad endpoint below, and its hit counts are read at the
        // end of run.
        AdServerStub server = AdServerStub.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before any load, since ResourceCache builds its cache folder from this
        // context.
        AppContextHolder.setContext(activity);
        // Must come before the first load, because AdRequestInvoker reads serverUrl when each
        // background request runs.
        AdRequestInvoker.getInstance().setServerUrl(server.getBaseUrl() + "/ad");
        try {
            interstitial(activity);
            reward(activity);
            splash(activity);
            feed(activity);
            // Waits up to 10 s until the server has counted at least one /monitor/skip hit, so
            // stop does not run before that request arrives.
            waitUntil(() -> server.getHitCount("/monitor/skip") > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Loads upId video, shows it, taps the count-down at 3 s and again at 6 s of looper time, then
     * reads the end page and taps it and its close image.
     */
    private void interstitial(Activity activity) {
        section("Interstitial video ad (upId video)");
        InterstitialAdImpl ad = new InterstitialAdImpl();
        // Both callbacks set loaded, so load returns on a failed load as well.
        load(() -> ad.loadAd("video", new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                print("onAdLoadSuccess");
                loaded = true;
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("onAdLoadFailed code=" + code + " msg=" + msg);
                loaded = true;
            }
        }));
        // Runs only after load has returned, so the ad data is already in place when the dialog
        // opens.
        ad.showAd(activity, new InterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdClick() {
                print("onAdClick");
            }

            @Override
            public void onAdClosed() {
                print("onAdClosed");
            }

            @Override
            public void onVideoStart() {
                print("onVideoStart");
            }

            @Override
            public void onVideoPause() {
                print("onVideoPause");
            }

            @Override
            public void onVideoResume() {
                print("onVideoResume");
            }

            @Override
            public void onVideoEnd() {
                print("onVideoEnd");
            }
        });
        // The latest dialog is the one showAd just opened; its views are found by resource name
        // through ResourceUtil.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView countdown = dialog.findViewById(ResourceUtil.getId("mimo_interstitial_tv_count_down"));
        // Advances the main looper by 3000 ms of simulated time, running every task due in that
        // span.
        idle(3000);
        print("count-down after 3 s: \"" + countdown.getText() + "\"; the user taps it (too early)");
        countdown.performClick();
        idle(3000);
        print("count-down after 6 s: \"" + countdown.getText() + "\"; the user taps it (skip)");
        countdown.performClick();
        print("end page: brand=" + text(dialog, "mimo_interstitial_title") + " summary=" + text(dialog, "mimo_interstitial_summary")
                + " button=" + text(dialog, "mimo_interstitial_button") + " mark=" + text(dialog, "mimo_interstitial_dsp"));
        print("the user taps the end page, then its close image");
        dialog.findViewById(ResourceUtil.getId("mimo_intersitital_end_page_container")).performClick();
        dialog.findViewById(ResourceUtil.getId("mimo_interstitial_close_img")).performClick();
        // If the close tap reached InterstitialAdController.onClose, destroy has dismissed the
        // dialog and this prints false.
        print("dialog showing: " + dialog.isShowing());
    }

    /**
     * showAd does not draw anything itself; it asks the host activity to start
     * RewardVideoAdActivity, and Robolectric only records that intent, so this section builds the
     * activity from it.
     */
    private void reward(Activity activity) {
        section("Reward video ad (upId reward)");
        RewardVideoAdImpl ad = new RewardVideoAdImpl();
        load(() -> ad.loadAd("reward", new RewardVideoAd.RewardVideoLoadListener() {
            @Override
            public void onAdRequestSuccess() {
                print("onAdRequestSuccess");
            }

            @Override
            public void onAdLoadSuccess() {
                print("onAdLoadSuccess");
                loaded = true;
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("onAdLoadFailed code=" + code + " msg=" + msg);
                loaded = true;
            }
        }));
        ad.showAd(activity, new RewardVideoAd.RewardVideoInteractionListener() {
            @Override
            public void onAdClick() {
                print("onAdClick");
            }

            @Override
            public void onAdDismissed() {
                print("onAdDismissed");
            }

            @Override
            public void onVideoStart() {
                print("onVideoStart");
            }

            @Override
            public void onVideoPause() {
                print("onVideoPause");
            }

            @Override
            public void onVideoResume() {
                print("onVideoResume");
            }

            @Override
            public void onVideoComplete() {
                print("onVideoComplete");
            }
        });
        // The host's Android starts the activity that showAd asked for.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        print("started " + intent.getComponent().getShortClassName());
        // setup runs onCreate and onResume, so the activity reads the ad from the intent, finds
        // the listener by upId through InteractionListenerManager, and starts playback.
        RewardVideoAdActivity rewardActivity = Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup().get();
        // 16 s runs past the 15 s every video reports, so playback has ended before the end page
        // is tapped.
        idle(16000);
        print("the user taps the end page, then its close image");
        rewardActivity.findViewById(ResourceUtil.getId("mimo_intersitital_end_page_container")).performClick();
        rewardActivity.findViewById(ResourceUtil.getId("mimo_interstitial_close_img")).performClick();
        // onClose reports the dismissal and calls finish, so this is true once the close tap
        // reaches it.
        print("activity finishing: " + rewardActivity.isFinishing());
        ad.destroy();
    }

    /**
     * loaded is set on onAdShow or onAdLoadFailed, not on onAdLoaded, so the wait ends only once
     * the picture is in the container or the load has failed.
     */
    private void splash(Activity activity) {
        section("Splash ad (upId picture)");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // loadAndShow does not go through load, so the flag is reset here by hand.
        loaded = false;
        new SplashAdImpl().loadAndShow(container, "picture", new SplashAd.SplashAdListener() {
            @Override
            public void onAdLoaded() {
                print("onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("onAdLoadFailed code=" + code + " msg=" + msg);
                loaded = true;
            }

            @Override
            public void onAdShow() {
                print("onAdShow");
                loaded = true;
            }

            @Override
            public void onAdClick() {
                print("onAdClick");
            }

            @Override
            public void onAdDismissed() {
                print("onAdDismissed");
            }
        });
        waitUntil(() -> loaded);
        print("views in the container: " + container.getChildCount() + "; the user taps the picture");
        // Child 0 is the ImageView that SplashShower added; its click listener reports onAdClick.
        container.getChildAt(0).performClick();
        // 6 s passes SplashShower.DISPLAY_TIME of 5000 ms, so the dismiss task has removed the
        // picture and onAdDismissed has been printed.
        idle(6000);
        print("views in the container after the display time: " + container.getChildCount());
    }

    /**
     * Loads upId video with an interstitial but never shows it; the loaded ad data is bound to a
     * FeedVideoView instead.
     */
    private void feed(Activity activity) {
        section("Feed video view (the video ad, as an interstitial load leaves it)");
        InterstitialAdImpl ad = new InterstitialAdImpl();
        load(() -> ad.loadAd("video", new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadSuccess() {
                // Success prints nothing here; it only ends the wait.
                loaded = true;
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                print("onAdLoadFailed code=" + code + " msg=" + msg);
                loaded = true;
            }
        }));
        FeedVideoView feedView = new FeedVideoView(activity);
        feedView.setInteractionListener(new FeedVideoView.InteractionListener() {
            @Override
            public void onClose() {
                print("onClose");
            }

            @Override
            public void onVideoStart() {
                print("onVideoStart");
            }

            @Override
            public void onVideoPause() {
                print("onVideoPause");
            }

            @Override
            public void onVideoResume() {
                print("onVideoResume");
            }
        });
        // ad.adInfo is the field that the interstitial load filled in, read directly.
        feedView.bindAdInfo(ad.adInfo);
        activity.setContentView(feedView);
        // 4 s of playback before the title, button and timer texts are read.
        idle(4000);
        print("title=" + text(feedView, "mimo_feed_title") + " button=" + text(feedView, "mimo_feed_download_btn")
                + " timer=" + text(feedView, "mimo_feed_timer"));
        print("the user taps the volume button, then the close image");
        View volume = feedView.findViewById(ResourceUtil.getId("mimo_feed_volume_button"));
        volume.performClick();
        // The volume button's selected state is the sound switch after the tap.
        print("sound on: " + volume.isSelected());
        feedView.findViewById(ResourceUtil.getId("mimo_feed_iv_close")).performClick();
    }

    /**
     * Resetting first keeps a true left over from an earlier section from ending the wait at once;
     * if no callback sets the flag, the wait runs the full 10 s.
     */
    private void load(Runnable call) {
        loaded = false;
        call.run();
        waitUntil(() -> loaded);
    }

    /** The host's main thread runs on while the SDK's background work finishes (10 s at most). */
    private static void waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock, not looper time: each pass advances the main looper 10
        // ms so that posted results run, and the loop stops after 10 real seconds even if the
        // condition never holds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Advances the main looper by ms of simulated time, running every task that falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * root is either a Dialog or a View, and the view found must be a TextView; the text comes
     * back quoted, so a title Foo prints as "Foo".
     */
    private static CharSequence text(Object root, String id) {
        View view = root instanceof Dialog ? ((Dialog) root).findViewById(ResourceUtil.getId(id))
                : ((View) root).findViewById(ResourceUtil.getId(id));
        return "\"" + ((TextView) view).getText() + "\"";
    }

    /**
     * Output format: a blank line and a "== " heading per section, with each event indented two
     * spaces by print.
     */
    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
