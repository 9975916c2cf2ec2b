/*
 * Tests FeedVideoView as a host feed would use it. Ads are built on temp files, bound to the view,
 * and the view is placed in a tall ScrollView so that scrolling moves it in and out of sight. The
 * shadow media player gives every source a 10 s length. Idling the main looper advances time,
 * which drives playback, the progress ticks and the view's pause and resume on scroll. The events
 * list records callbacks in order, so each test compares one string.
 */
package com.miui.zeus.mimo.sdk.video.feed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.AppContextHolder;
import com.miui.zeus.mimo.sdk.video.BaseVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedVideoViewTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FeedVideoView view;
    private ScrollView scroll;

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Every source lasts 10000 ms with no preparation delay, so playback can reach its end
        // within the idled time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new FeedVideoView(activity);
    }

    /**
     * The request and session ids hold the paths of a real PNG and an empty video file. The tests
     * use materialType 3 for a video ad and 1 for a picture ad, and buttons sets both hasButton
     * and hasCloseButton.
     */
    private BaseAdInfo ad(int materialType, int buttons) throws Exception {
        File dir = Files.createTempDirectory("feed").toFile();
        File png = new File(dir, "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real encoded bitmap, so the background image view can end up with a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File video = new File(dir, "v.mp4");
        // Only the path is needed, since the player is shadowed.
        video.createNewFile();
        BaseAdInfo ad = new BaseAdInfo();
        ad.materialType = materialType;
        ad.requestId = png.getPath();
        ad.sessionId = video.getPath();
        ad.title = "Title";
        ad.buttonName = "Get";
        BaseAdInfo.VideoTemplate t = new BaseAdInfo.VideoTemplate();
        t.hasButton = buttons;
        t.hasCloseButton = buttons;
        t.btnColor = "#FF0000";
        t.btnTextColor = "#00FF00";
        t.titleFontColor = "#0000FF";
        t.bgColor = "#123456";
        t.titleFontSize = 20.0;
        // Distinct margins (3, 5, 7) show which template value reached which view; at the default
        // density of 1 they appear unchanged as pixels below.
        t.btnMarginLeft = t.btnMarginTop = t.btnMarginRight = t.btnMarginBottom = 3.0;
        t.titleMarginLeft = t.titleMarginTop = t.titleMarginRight = t.titleMarginBottom = 5.0;
        t.imgMarginLeft = t.imgMarginTop = t.imgMarginRight = t.imgMarginBottom = 7.0;
        ad.sdkAdDetail = new BaseAdInfo.SdkAdDetail();
        ad.sdkAdDetail.videoTemplate = t;
        return ad;
    }

    private void show(BaseAdInfo ad) {
        show(ad, false);
    }

    /** Puts the view at the top (or below) of a tall scrolling feed, as a host app would. */
    private void show(BaseAdInfo ad, boolean below) {
        view.bindAdInfo(ad);
        view.setInteractionListener(new FeedVideoView.InteractionListener() {
            public void onClose() { events.add("close"); }
            public void onVideoStart() { events.add("start"); }
            public void onVideoPause() { events.add("pause"); }
            public void onVideoResume() { events.add("resume"); }
        });
        scroll = new ScrollView(activity);
        LinearLayout feed = new LinearLayout(activity);
        feed.setOrientation(LinearLayout.VERTICAL);
        feed.addView(view);
        // A 20000 px spacer goes after the view (index 1) or, with below, before it (index 0),
        // where it keeps the ad out of sight until scrolled.
        feed.addView(new View(activity), below ? 0 : 1, new LinearLayout.LayoutParams(100, 20000));
        scroll.addView(feed);
        activity.setContentView(scroll);
        // Idling zero time still runs the tasks already due, so layout and attach work has
        // happened before the test goes on.
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void scrollTo(int y, long thenIdleMs) {
        scroll.scrollTo(0, y);
        // The framework dispatches this when it draws, which Robolectric does not do here.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle(thenIdleMs);
    }

    @Test
    public void playsCachedVideoToItsEndReportingEvents() throws Exception {
        activity.setContentView(view);
        idle(0); // attached before its ad is bound: plays once prepared
        // Looping is turned off so the video can finish and report complete.
        view.getTextureVideoView().setLooping(false);
        view.bindAdInfo(ad(3, 1));
        // Only the callbacks of this extra view matter; it is never attached.
        view.setOnVideoAdListener(new FeedVideoView(activity) { // records what BaseVideoView reports
            public void onVideoStart() { events.add("start"); }
            public void onVideoPause() { events.add("pause"); }
            public void onVideoResume() { events.add("resume"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onProgress(int p, int d) {
                // Consecutive progress ticks collapse into one entry, so the expected string does
                // not depend on how many ticks fall in each stretch.
                if (events.isEmpty() || !events.get(events.size() - 1).equals("progress")) events.add("progress");
            }
        });
        // 3 s of play, 1 s paused, then 8 s more: 3 + 8 = 11 s of play exceeds the 10 s length, so
        // complete is reached.
        idle(3000);
        view.pausePlayback();
        idle(1000);
        view.startPlayback();
        idle(8000);
        assertEquals("[start, progress, pause, resume, progress, complete]", events.toString());
        assertNotNull(view.getBackgroundImageView().getDrawable());
    }

    @Test
    public void appliesTemplateAndPlaysWhileInSight() throws Exception {
        show(ad(3, 1));
        assertEquals("Title", view.titleView.getText().toString());
        // Template colours come out with full alpha: #0000FF becomes 0xFF0000FF.
        assertEquals(0xFF0000FF, view.titleView.getCurrentTextColor());
        assertEquals(5, ((ViewGroup.MarginLayoutParams) view.titleView.getLayoutParams()).topMargin);
        assertEquals(7, ((ViewGroup.MarginLayoutParams) view.backgroundImageView.getLayoutParams()).leftMargin);
        assertEquals("Get", view.downloadButton.getText().toString());
        assertEquals(0xFF00FF00, view.downloadButton.getCurrentTextColor());
        assertEquals(3, ((ViewGroup.MarginLayoutParams) view.downloadButton.getLayoutParams()).rightMargin);
        assertEquals(0xFF123456, ((ColorDrawable) view.containerView.getBackground()).getColor());
        assertEquals(View.VISIBLE, view.closeButton.getVisibility());
        idle(2000);
        assertEquals("[start]", events.toString());
        assertEquals("00:02", view.timerView.getText().toString());
        int progress = view.progressBar.getProgress(); // ticks every 250 ms
        // The range fits a percentage of the 10 s video: 2000 of 10000 ms gives at most 20, and
        // the lower bound allows for ticks not yet counted.
        assertTrue(progress > 15 && progress <= 20);
        // 5000 px down takes the ad out of sight, and one second later it must have paused;
        // scrolling back resumes from where it stopped, not from 0.
        scrollTo(5000, 1000);
        assertFalse(view.videoView.isPlaying());
        scrollTo(0, 0);
        assertTrue(view.videoView.isPlaying());
        assertEquals("[start, pause, resume]", events.toString());
        assertTrue(view.videoView.getCurrentPosition() >= 2000);
    }

    @Test
    public void waitsUntilScrolledIntoSightAndStopsListeningWhenDetached() throws Exception {
        int[] scrolls = {0};
        // Counts onScrollChanged calls, to show when the view is and is not listening to scrolls.
        view = new FeedVideoView(activity) {
            public void onScrollChanged() { scrolls[0]++; super.onScrollChanged(); }
        };
        show(ad(3, 1), true);
        idle(1000);
        // With the spacer above it, the ad starts out of sight and must not play.
        assertFalse(view.videoView.isPlaying());
        scrollTo(20000, 0);
        // A single scroll dispatch reaches the view and starts playback now that it is in sight.
        assertEquals(1, scrolls[0]);
        assertEquals("[start]", events.toString());
        ((ViewGroup) view.getParent()).removeView(view);
        scrollTo(0, 0);
        // Once the view is detached, a further scroll must not reach it.
        assertEquals(1, scrolls[0]);
    }

    @Test
    public void startsOverAfterALongPause() throws Exception {
        show(ad(3, 1));
        idle(3000);
        scrollTo(5000, 0);
        view.lastPauseTime -= 6000; // the pause began 6 s ago
        // After a 6 s pause, resuming starts over: the position is under 1000 ms although 3 s had
        // played.
        scrollTo(0, 0);
        assertEquals("[start, pause, resume]", events.toString());
        assertTrue(view.videoView.isPlaying());
        assertTrue(view.videoView.getCurrentPosition() < 1000);
    }

    @Test
    public void muteButtonTogglesAndCloseStops() throws Exception {
        show(ad(3, 1));
        // The player is read by reflection so that its shadow can report the volume actually set.
        MediaPlayer player = ReflectionHelpers.getField(view.videoView, "mediaPlayer");
        // Selected means sound on: the button starts selected and unmuted, and each click flips
        // isMuted, the selection and the player's volume between 0 and 1.
        assertTrue(view.volumeButton.isSelected());
        view.volumeButton.performClick();
        assertTrue(view.isMuted);
        assertFalse(view.volumeButton.isSelected());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        view.volumeButton.performClick();
        assertFalse(view.isMuted);
        assertTrue(view.volumeButton.isSelected());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        // Close must report onClose and stop playback.
        view.closeButton.performClick();
        idle(1000);
        assertFalse(view.videoView.isPlaying());
        assertEquals("[start, close]", events.toString());
    }

    @Test
    public void pictureAdHidesVideoAndWhatTheTemplateHides() throws Exception {
        // A picture ad with no buttons: the video view and both buttons are gone, nothing plays,
        // and so no events are recorded.
        show(ad(1, 0));
        idle(1000);
        assertEquals(View.GONE, view.videoView.getVisibility());
        assertEquals(View.GONE, view.downloadButton.getVisibility());
        assertEquals(View.GONE, view.closeButton.getVisibility());
        assertNotNull(view.backgroundImageView.getDrawable());
        assertEquals("[]", events.toString());
    }
}
