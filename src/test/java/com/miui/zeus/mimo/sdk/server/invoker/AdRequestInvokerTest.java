/*
 * Checks the ad request path through RewardVideoAdImpl.loadAd against the server behind stub. A
 * known upId must yield a fully parsed BaseAdInfo and an unknown one error 2001. A stopped server,
 * or a reply that is not JSON, must give error 2000. The static load helper is also used by other
 * tests and turns the load listener's callbacks into a blocking call that returns an int.
 */
package com.miui.zeus.mimo.sdk.server.invoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.ad.AdHost;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRequestInvokerTest extends AdHost {

    /** Loads as a host app would; returns the load listener's answer: 0 for success, else the error code. */
    public static int load(RewardVideoAdImpl impl, String upId) throws InterruptedException {
        // -1 means no callback yet; the wait ends once a callback stores 0 or an error code, and
        // every code seen here (2000, 2001, 3000) is above 0.
        AtomicInteger code = new AtomicInteger(-1);
        impl.loadAd(upId, new RewardVideoAd.RewardVideoLoadListener() {
            // Request success is not an end state, so it stores nothing and the wait goes on.
            public void onAdRequestSuccess() {
            }

            public void onAdLoadSuccess() {
                code.set(0);
            }

            public void onAdLoadFailed(int c, String msg) {
                code.set(c);
            }
        });
        await(() -> code.get() >= 0);
        return code.get();
    }

    @Test
    public void loadGetsParsedAdNoAdOrRequestFailure() throws Exception {
        RewardVideoAdImpl impl = new RewardVideoAdImpl();
        assertEquals(0, load(impl, "video"));
        BaseAdInfo ad = impl.adInfo;
        assertEquals("Harbour Lights Hotel", ad.getTitle());
        assertEquals("Harbour Lights", ad.getBrand());
        assertEquals("Book now", ad.getButtonName());
        assertTrue(ad.isVideoMaterial());
        // URLs in the answer include the server's base URL, which is taken from the port it
        // actually bound.
        assertEquals(stub.getBaseUrl() + "/assets/picture.png", ad.getPrimaryAssetUrl());
        assertEquals(stub.getBaseUrl() + "/monitor/skip?ad=10001", ad.getSkipMonitorUrls().get(0));
        assertEquals("1", ad.getTemplateType());
        assertEquals("#2E7D32", ad.getVideoTemplate().btnColor);
        assertEquals(16.0, ad.getVideoTemplate().titleFontSize, 0);
        assertEquals(100, ad.getDspWeightArray().getJSONObject(0).getInt("weight"));

        assertEquals(2001, load(new RewardVideoAdImpl(), "unknown"));
        // With the server stopped the request cannot connect and must surface as 2000.
        stub.stop();
        assertEquals(2000, load(new RewardVideoAdImpl(), "video"));
    }

    @Test
    public void answerThatIsNotJsonIsAFailedRequest() throws Exception {
        // Pointing the request URL at a PNG asset makes the reply image bytes, which must be
        // reported as a failed request (2000).
        AdRequestInvoker.getInstance().setServerUrl(stub.getBaseUrl() + "/assets/picture.png");
        assertEquals(2000, load(new RewardVideoAdImpl(), "video"));
    }
}
