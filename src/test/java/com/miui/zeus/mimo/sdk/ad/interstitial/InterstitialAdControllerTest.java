/*
 * Drives InterstitialAdImpl end to end against the ad server stub that AdHost starts. Each case
 * loads an ad with a recording listener, waits for the outcome and checks the dialog, the video
 * view and the recorded events. Time moves only when the main looper is idled, so the countdown
 * values follow the idleFor amounts. One case loads a video ad, counts down, skips and shows the
 * end page; one loads an ad whose video is missing; one shows a picture ad.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.ad.AdHost;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControllerTest extends AdHost {

    /**
     * Loads the ad for upId, shows it in a fresh Robolectric activity and fails unless the dialog
     * is showing.
     */
    private InterstitialAdImpl show(String upId) throws Exception {
        InterstitialAdImpl impl = new InterstitialAdImpl();
        impl.loadAd(upId, recorder(InterstitialAd.InterstitialAdLoadListener.class));
        // Loading goes through the stub, so the test polls rather than checking at once.
        await(() -> events.contains("onAdLoadSuccess"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        impl.showAd(activity, recorder(InterstitialAd.InterstitialAdInteractionListener.class));
        // Runs the tasks already queued on the main looper without moving the clock, so anything
        // showAd posted has run before the dialog is checked.
        idleFor(0);
        assertTrue(impl.controller.dialog.isShowing());
        return impl;
    }

    private static String text(View page, String id) {
        return ((TextView) page.findViewById(ResourceUtil.getId(id))).getText().toString();
    }

    @Test
    public void videoAdCountsDownSkipsAfterFiveSecondsAndShowsClickableEndPage() throws Exception {
        InterstitialAdImpl impl = show("video");
        InterstitialVideoView view = impl.controller.videoView;
        BaseAdInfo ad = impl.adInfo;
        // Only the path is kept, because the stub counts hits by path.
        String skipPath = new URL(ad.getSkipMonitorUrls().get(0)).getPath();
        assertTrue(events.contains("onVideoStart"));
        TextView countDown = view.mediaController.countdownView;
        idleFor(3000);
        // With the 20000 ms duration that AdHost gives every video, 3 s of clock leave 17.
        assertEquals("17", countDown.getText().toString());
        // A click before skipping is allowed must leave the end page hidden.
        countDown.performClick();
        assertEquals(View.GONE, view.endPageContainer.getVisibility());
        idleFor(3000);
        // After 6 s in all, past the five seconds in the test name, the text ends with the skip
        // label.
        assertTrue(countDown.getText().toString().endsWith("跳过"));
        countDown.performClick();
        assertEquals(View.VISIBLE, view.endPageContainer.getVisibility());
        assertTrue(events.contains("onVideoEnd"));
        // The skip report runs on the background pool through EventTracker, so the test polls
        // until exactly one request reaches the path.
        await(() -> stub.getHitCount(skipPath) == 1);

        View page = view.endPageContainer;
        assertEquals(ad.getBrand(), text(page, "mimo_interstitial_title"));
        assertEquals(ad.getSummary(), text(page, "mimo_interstitial_summary"));
        assertEquals(ad.getButtonName(), text(page, "mimo_interstitial_button"));
        assertEquals(ad.getAdMark(), text(page, "mimo_interstitial_dsp"));
        assertNotNull(((ImageView) page.findViewById(ResourceUtil.getId("mimo_interstitial_ad_main_pic"))).getDrawable());
        assertNotNull(((ImageView) page.findViewById(ResourceUtil.getId("mimo_interstitial_icon"))).getDrawable());
        Dialog dialog = impl.controller.dialog;
        // A click anywhere on the end page must count as an ad click.
        page.performClick();
        assertTrue(events.contains("onAdClick"));
        page.findViewById(ResourceUtil.getId("mimo_interstitial_close_img")).performClick();
        assertTrue(events.contains("onAdClosed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoAdWhoseVideoIsMissingFailsToLoad() throws Exception {
        new InterstitialAdImpl().loadAd("lostvideo", recorder(InterstitialAd.InterstitialAdLoadListener.class));
        await(() -> !events.isEmpty());
        // The failure must be the only event, with code 3000 and no onAdLoadSuccess before it.
        assertEquals(Arrays.asList("onAdLoadFailed " + ErrorCode.ERROR_3000.code), events);
    }

    @Test
    public void pictureAdShowsEndPageAtOnceAndDestroyTakesItOff() throws Exception {
        InterstitialAdImpl impl = show("picture");
        InterstitialVideoView view = impl.controller.videoView;
        // A picture ad shows the end page at once and never reports a video start.
        assertEquals(View.VISIBLE, view.endPageContainer.getVisibility());
        assertFalse(events.contains("onVideoStart"));
        Dialog dialog = impl.controller.dialog;
        // destroy takes the dialog down without reporting onAdClosed, unlike the close button in
        // the video case.
        impl.destroy();
        assertFalse(dialog.isShowing());
        assertFalse(events.contains("onAdClosed"));
    }
}
