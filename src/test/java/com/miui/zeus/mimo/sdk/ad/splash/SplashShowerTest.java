/*
 * Checks that SplashAdImpl.loadAndShow puts a picture ad into a caller's FrameLayout, reports
 * load, show, click and dismissal, and removes its view after SplashShower.DISPLAY_TIME. The tests
 * also call destroy at two moments. After the ad is shown, its view goes without a dismissal
 * callback. While the asset is still downloading, nothing is shown or reported. An unknown upId
 * must end in ERROR_2001 with the container left empty.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.ad.AdHost;
import com.miui.zeus.mimo.sdk.server.cache.CacheManager;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashShowerTest extends AdHost {
    /**
     * The first test sends both of its loads into this one container, so the child count shows
     * whether an earlier ad's view was removed.
     */
    private final FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());

    private SplashAdImpl loadAndShow(String upId) {
        SplashAdImpl impl = new SplashAdImpl();
        impl.loadAndShow(container, upId, recorder(SplashAd.SplashAdListener.class));
        return impl;
    }

    @Test
    public void showsPictureReportsTapThenLeavesContainerEmpty() throws Exception {
        loadAndShow("picture");
        await(() -> events.contains("onAdShow"));
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow"), events);
        assertEquals(1, container.getChildCount());
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        container.getChildAt(0).performClick();
        assertTrue(events.contains("onAdClick"));
        // Idling the full display time lets the splash time out, which must empty the container
        // and report dismissal.
        idleFor(SplashShower.DISPLAY_TIME);
        assertEquals(0, container.getChildCount());
        assertTrue(events.contains("onAdDismissed"));

        // Cached by now; destroy takes it out before the display time, with no dismissal.
        events.clear();
        SplashAdImpl impl = loadAndShow("picture");
        await(() -> events.contains("onAdShow"));
        impl.destroy();
        idleFor(SplashShower.DISPLAY_TIME);
        assertEquals(0, container.getChildCount());
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow"), events);
    }

    @Test
    public void destroyDuringDownloadShowsNothingAfterwards() throws Exception {
        SplashAdImpl impl = loadAndShow("picture");
        // Waits until impl holds a download listener, so that destroy lands while the picture is
        // still being fetched.
        await(() -> impl.downloadListener != null);
        impl.destroy();
        // The download still completes into the cache after destroy; the extra second gives any
        // late show a chance to run before the container and events are checked.
        await(() -> CacheManager.getInstance().getCachePath(stub.getBaseUrl() + "/assets/picture.png") != null);
        idleFor(1000);
        assertEquals(0, container.getChildCount());
        assertTrue(events.isEmpty());
    }

    @Test
    public void unknownUpIdReportsNoAdAndShowsNothing() throws Exception {
        loadAndShow("unknown");
        await(() -> !events.isEmpty());
        // The failure is recorded with its code appended, so exactly one entry carrying
        // ERROR_2001's code is expected.
        assertEquals(Arrays.asList("onAdLoadFailed " + ErrorCode.ERROR_2001.code), events);
        assertEquals(0, container.getChildCount());
    }
}
