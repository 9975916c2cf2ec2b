/*
 * Loads one interstitial ad for a slot id and gets its media ready before reporting success.
 * loadAd asks for a single ad. The first ad in the reply goes, on a background executor, first to
 * callBackDataToMediation and then to prepareResources, which takes each needed asset from the
 * cache or starts a download. Three readiness flags, shared with the inner download listener, are
 * checked by checkLoadComplete. It posts success to the main thread once all three are true, and a
 * failed download of any of the ad's assets reports failure instead. showAd and destroy hand off
 * to the controller.
 */
package com.miui.zeus.mimo.sdk.ad.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.cache.CacheManager;
import com.miui.zeus.mimo.sdk.server.cache.ResourceCache;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.ExecutorHolder;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.MainThreadExecutor;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public class InterstitialAdImpl {
    public static final String TAG = "InterstitialAdImpl";

    /**
     * The ad picked by the latest load; it is null until the first reply arrives, and showAd
     * passes it on as it is.
     */
    public BaseAdInfo adInfo;
    public InterstitialAd.InterstitialAdLoadListener loadListener;
    public InterstitialAdController controller;
    /**
     * All three must be true for success; a flag whose asset is not needed (video and icon for
     * non-video ads, or an empty icon URL) is set true up front.
     */
    public boolean primaryAssetReady = false, videoReady = false, iconReady = false;
    public ResourceCache cache;
    /**
     * At most one listener is registered per load; null means none is registered.
     */
    public ResourceDownloadCallback resourceCallback;

    public InterstitialAdImpl() {
        cache = CacheManager.getInstance();
        controller = new InterstitialAdController();
    }

    // Marks each resource as ready once downloaded and stores its cached path on the ad info
    public class ResourceDownloadCallback implements ResourceCache.DownloadListener {
        /**
         * Fixed when the listener is made in downloadResource, so it stays tied to the ad that was
         * current then.
         */
        public BaseAdInfo adInfo;

        public ResourceDownloadCallback(BaseAdInfo info) {
            adInfo = info;
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.debug(TAG, "Resource download successful: ", url);
            if (adInfo != null) {
                // The cached path of each asset is written to the matching setter (setRequestId,
                // setSessionId, setLogId), the same ones prepareResources uses for cache hits.
                if (TextUtils.equals(url, adInfo.getPrimaryAssetUrl())) {
                    primaryAssetReady = true;
                    adInfo.setRequestId(cache.getCachePath(url));
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    InterstitialAdImpl.this.adInfo.setSessionId(cache.getCachePath(url));
                } else if (TextUtils.equals(url, InterstitialAdImpl.this.adInfo.getIconUrl())) {
                    iconReady = true;
                    InterstitialAdImpl.this.adInfo.setLogId(cache.getCachePath(url));
                }
            }
            // Runs even for URLs that match no asset, which only rechecks the flags.
            checkLoadComplete();
        }

        @Override
        public void onDownloadFailed(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            if (adInfo == null) {
                return;
            }
            // A failure of any of this ad's resources ends the load with ERROR_3000 and
            // unregisters the listener.
            if (TextUtils.equals(url, adInfo.getPrimaryAssetUrl()) || TextUtils.equals(url, adInfo.getVideoUrl())
                    || TextUtils.equals(url, adInfo.getIconUrl())) {
                postLoadFailure(new AdError(ErrorCode.ERROR_3000));
                cache.removeDownloadListener(this);
                resourceCallback = null;
            }
        }
    }

    /**
     * The flags and the download listener are reset here because one instance can be loaded more
     * than once.
     */
    public void loadAd(String upId, final InterstitialAd.InterstitialAdLoadListener l) {
        primaryAssetReady = false;
        videoReady = false;
        iconReady = false;
        // A listener left by an earlier load is bound to that load's ad, so it goes too.
        cache.removeDownloadListener(resourceCallback);
        resourceCallback = null;
        this.loadListener = l;
        // adCount is 1 because handleAdList uses only the first ad in the reply.
        AdRequest request = new AdRequest();
        request.adCount = 1;
        request.upId = upId;

        request.callback = new AdRequestCallback() {
            @Override
            public void onSuccess(List<BaseAdInfo> list) {
                handleAdList(list);
            }

            @Override
            public void onFailure(AdError adError) {
                notifyLoadFailure(adError);
            }
        };
        AdRequestInvoker.getInstance().request(request);
    }

    private void handleAdList(final List<BaseAdInfo> adInfos) {
        ExecutorHolder.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // A null or empty reply counts as "no ad" and fails with ERROR_2001; any ads after
                // the first are ignored.
                if (adInfos != null && adInfos.size() != 0) {
                    // Runs before prepareResources, so the weights reach the mediation listener
                    // before any load success.
                    callBackDataToMediation(adInfos.get(0));
                    prepareResources(adInfos.get(0));
                } else {
                    notifyLoadFailure(new AdError(ErrorCode.ERROR_2001));
                }
            }
        });
    }

    // Passes the DSP weights to the mediation listener through reflection when loaded via a MiMo adapter
    private void callBackDataToMediation(BaseAdInfo info) {
        if (info.getDspWeightArray() == null) {
            Logger.debug(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }

        try {
            // The check is a substring match on the class's toString, which has the form "class
            // <name>", so any listener class whose name contains either adapter name qualifies.
            if (loadListener.getClass().toString().contains("MiMoAdInterstitialAdapter") ||
                    loadListener.getClass().toString().contains("MiMoAdFullScreenInterstitialAdapter")) {
                Class<?> c = Class.forName("com.xiaomi.ad.mediation.mimo.MediationInterstitialAdLoadListener");
                Method m = c.getMethod("setDspWeight", JSONArray.class);
                m.setAccessible(true);
                m.invoke(loadListener, info.getDspWeightArray());
            }
        } catch (Exception e) {
            // Reflection failures, such as the mediation class being absent, are only logged, and
            // the load goes on.
            Logger.debug(TAG, "callBackDataToMediation:", e);
        }
    }

    private void prepareResources(BaseAdInfo info) {
        // Set before any download starts, because downloadResource builds the listener from this
        // field.
        adInfo = info;
        // Example: for an image ad whose primary asset is cached, the primary flag is set here,
        // the video and icon flags in the else branch, and checkLoadComplete succeeds at once with
        // no listener registered.
        String primaryUrl = info.getPrimaryAssetUrl(), videoUrl, iconUrl;
        String cachedPath = cache.getCachePath(primaryUrl);
        if (!TextUtils.isEmpty(cachedPath)) {
            Logger.debug(TAG, "Resource is cached: ", primaryUrl);
            info.setRequestId(cachedPath);
            primaryAssetReady = true;
        } else {
            Logger.debug(TAG, "Start download resource: ", primaryUrl);
            downloadResource(primaryUrl);
        }
        if (info.isVideoMaterial()) {
            videoUrl = info.getVideoUrl();
            cachedPath = cache.getCachePath(videoUrl);
            if (!TextUtils.isEmpty(cachedPath)) {
                Logger.debug(TAG, "Resource is cached: ", videoUrl);
                info.setSessionId(cachedPath);
                videoReady = true;
            } else {
                Logger.debug(TAG, "Start download resource: ", videoUrl);
                downloadResource(videoUrl);
            }
            iconUrl = info.getIconUrl();
            // An empty icon URL counts as ready, so video ads without icons don't wait for an
            // icon.
            if (TextUtils.isEmpty(iconUrl)) {
                iconReady = true;
            } else {
                cachedPath = cache.getCachePath(iconUrl);
                if (!TextUtils.isEmpty(cachedPath)) {
                    Logger.debug(TAG, "Resource is cached: ", iconUrl);
                    info.setLogId(cachedPath);
                    iconReady = true;
                } else {
                    Logger.debug(TAG, "Start download resource: ", iconUrl);
                    downloadResource(iconUrl);
                }
            }
        } else {
            videoReady = true;
            iconReady = true;
        }
        // Covers the case where every asset was already cached; otherwise the download listener
        // triggers completion later.
        checkLoadComplete();
    }

    private void downloadResource(String url) {
        // Registered lazily on the first miss, so a load that is fully served from the cache never
        // adds a listener.
        if (resourceCallback == null) {
            resourceCallback = new ResourceDownloadCallback(adInfo);
            cache.addDownloadListener(resourceCallback);
        }
        cache.startDownload(url);
    }

    private void checkLoadComplete() {
        if (primaryAssetReady && videoReady && iconReady) {
            // Posted to the main thread, so the listener runs later, not before the cleanup below.
            notifyLoadSuccess();
            // Removing the listener after success stops later download events from firing success
            // a second time.
            cache.removeDownloadListener(resourceCallback);
            resourceCallback = null;
        }
    }

    private void notifyLoadSuccess() {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                loadListener.onAdLoadSuccess();
            }
        });
    }

    private void postLoadFailure(final AdError error) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailure(error);
            }
        });
    }

    /**
     * Null-checked so a failure before any loadAd call does nothing; callers reach it on the
     * request callback's thread, the executor thread, or the main thread via postLoadFailure.
     */
    private void notifyLoadFailure(AdError error) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getCode(), error.getMsg());
        }
    }

    public void showAd(Activity activity, InterstitialAd.InterstitialAdInteractionListener listener) {
        controller.show(activity, adInfo, listener);
    }

    public void destroy() {
        controller.destroy();
    }
}
