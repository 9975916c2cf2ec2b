/*
 * Drives a rewarded video ad end to end under Robolectric: it loads an ad, shows it from a plain
 * host activity, and sends the started intent through a Parcel into RewardVideoAdActivity.
 * Playback is advanced by idling, with one pause and resume of the activity on the way. The end
 * page is then clicked and closed, and destroy must leave no listener registered for the "reward"
 * upId.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.ad.AdHost;
import com.miui.zeus.mimo.sdk.utils.ResourceUtil;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdActivityTest extends AdHost {

    @Test
    public void rewardAdPlaysToEndReportsClickAndDismissal() throws Exception {
        RewardVideoAdImpl impl = new RewardVideoAdImpl();
        impl.loadAd("reward", recorder(RewardVideoAd.RewardVideoLoadListener.class));
        // The test waits until the load success is recorded before it compares the order of both
        // load callbacks.
        await(() -> events.contains("onAdLoadSuccess"));
        assertEquals(Arrays.asList("onAdRequestSuccess", "onAdLoadSuccess"), events);
        // Cleared so the assertions below see only the interaction callbacks.
        events.clear();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        impl.showAd(host, recorder(RewardVideoAd.RewardVideoInteractionListener.class));
        // Robolectric records the start instead of launching anything, so the test reads the
        // intent back and builds the activity from it itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RewardVideoAdActivity.class.getName(), intent.getComponent().getClassName());
        // The system hands the intent on marshalled, video template and all.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        ActivityController<RewardVideoAdActivity> controller =
                Robolectric.buildActivity(RewardVideoAdActivity.class, intent).setup();
        // One second of playback, then a pause and resume of the activity, which the expected list
        // shows as onVideoPause and onVideoResume; 20 s more lets the video reach its end.
        idleFor(1000);
        controller.pause().resume();
        idleFor(20000);
        assertEquals(Arrays.asList("onVideoStart", "onVideoPause", "onVideoResume", "onVideoComplete"), events);
        RewardVideoAdActivity activity = controller.get();

        InterstitialVideoView view = activity.videoView;
        // Tapping the end page counts as an ad click, while its close image must report dismissal
        // and finish the activity.
        view.endPageContainer.performClick();
        assertTrue(events.contains("onAdClick"));
        view.endPageContainer.findViewById(ResourceUtil.getId("mimo_interstitial_close_img")).performClick();
        assertTrue(events.contains("onAdDismissed"));
        assertTrue(activity.isFinishing());

        impl.destroy();
        assertNull(InteractionListenerManager.getInstance().getListener("reward"));
    }
}
