/*
 * Tests the resource cache through real ad loads and directly. The first test loads the same video
 * ad twice. Each file the ad info points to must match the served asset byte for byte, with every
 * asset fetched only once. A missing asset must fail the load with 3000 and leave no cache entry.
 * The second test registers two download listeners on a fresh ResourceCache, one of which removes
 * itself inside its callback, and checks which of them hear each failed download.
 */
package com.miui.zeus.mimo.sdk.server.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.miui.zeus.mimo.sdk.ad.AdHost;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdImpl;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvokerTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest extends AdHost {

    @Test
    public void loadDownloadsAssetsOnceThenUsesCache() throws Exception {
        RewardVideoAdImpl first = new RewardVideoAdImpl();
        assertEquals(0, AdRequestInvokerTest.load(first, "video"));
        BaseAdInfo ad = first.adInfo;
        // Here the request, session and log ids hold local paths of the cached picture, video and
        // icon; each row pairs such a path with the served asset it must equal.
        String[][] files = {{ad.getRequestId(), "picture.png"}, {ad.getSessionId(), "video.mp4"}, {ad.getLogId(), "icon.png"}};
        RewardVideoAdImpl second = new RewardVideoAdImpl();
        assertEquals(0, AdRequestInvokerTest.load(second, "video"));
        // The same session id on the second load means its video resolved to the same cached file.
        assertEquals(ad.getSessionId(), second.adInfo.getSessionId());
        for (String[] f : files) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/assets", f[1])), Files.readAllBytes(Paths.get(f[0])));
            // getHitCount counts requests per path on the server behind stub, so a count of 1
            // proves the second load never fetched the asset again.
            assertEquals(1, stub.getHitCount("/assets/" + f[1]));
        }

        assertEquals(3000, AdRequestInvokerTest.load(new RewardVideoAdImpl(), "missing"));
        // The "missing" ad's picture URL must end with no cache path, and a null URL must give
        // null rather than throw.
        assertNull(CacheManager.getInstance().getCachePath(stub.getBaseUrl() + "/assets/missing.png"));
        assertNull(CacheManager.getInstance().getCachePath(null));
    }

    @Test
    public void everyListenerHearsEachResultAndMayRemoveItselfMeanwhile() throws Exception {
        final ResourceCache cache = new ResourceCache();
        final List<String> heard = new CopyOnWriteArrayList<>();
        ResourceCache.DownloadListener once = new ResourceCache.DownloadListener() {
            public void onDownloadSuccess(String url) {
            }

            public void onDownloadFailed(String url) {
                heard.add("once");
                cache.removeDownloadListener(this);
            }
        };
        ResourceCache.DownloadListener each = new ResourceCache.DownloadListener() {
            public void onDownloadSuccess(String url) {
            }

            public void onDownloadFailed(String url) {
                heard.add("each");
            }
        };
        // Removing a listener that was never added is expected to do nothing.
        cache.removeDownloadListener(each);
        cache.addDownloadListener(once);
        cache.addDownloadListener(each);
        // Nothing is expected to listen on port 1, so both downloads fail; two of them show that
        // once heard only the first failure while each heard both.
        cache.startDownload("http://127.0.0.1:1/none");
        cache.startDownload("http://127.0.0.1:1/none");
        await(() -> heard.size() >= 3);
        // The expected order needs listeners told in the order they were added, and once removing
        // itself mid-notification must neither skip each nor throw.
        assertEquals(Arrays.asList("once", "each", "each"), heard);
    }
}
