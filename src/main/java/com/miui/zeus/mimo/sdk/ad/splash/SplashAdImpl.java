/*
 * Loads one splash ad for an upId and shows it in the given container once its primary asset is
 * cached. loadAndShow empties the container on the main thread, stores the listener and sends the
 * request, and only the first returned ad is used. If the asset is already cached the ad is shown
 * at once. Otherwise a download listener bound to that ad waits for its url, then either shows the
 * ad or reports ERROR_3000, and unregisters itself in both cases. SplashShower does the display,
 * and destroy unregisters any pending download listener before destroying the shower.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.AdRequestCallback;
import com.miui.zeus.mimo.sdk.server.api.AdRequest;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.server.cache.CacheManager;
import com.miui.zeus.mimo.sdk.server.cache.ResourceCache;
import com.miui.zeus.mimo.sdk.server.invoker.AdRequestInvoker;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.MainThreadExecutor;
import com.miui.zeus.mimo.sdk.utils.error.AdError;
import com.miui.zeus.mimo.sdk.utils.error.ErrorCode;

import java.util.List;

public class SplashAdImpl {
    public static final String TAG = "SplashAdImpl";

    public SplashAd.SplashAdListener listener;
    public ResourceCache cache;

    /**
     * Non-null only while a download is pending; cleared on download success, on failure, or by
     * destroy.
     */
    public SplashDownloadListener downloadListener;

    /**
     * View the ad is shown in; it is emptied at the start of each load.
     */
    public ViewGroup container;

    public SplashShower splashShower = new SplashShower();

    public SplashAdImpl() {
        cache = CacheManager.getInstance();
    }

    public void loadAndShow(ViewGroup container, String upId, SplashAd.SplashAdListener adListener) {
        Logger.info(TAG, "loadAndShow upId=", upId);
        this.container = container;
        // The container is cleared on the main thread because it is a view change, so it may run
        // after the request has started.
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                SplashAdImpl.this.container.removeAllViews();
            }
        });
        listener = adListener;

        AdRequest request = new AdRequest();
        request.adCount = 1;
        request.upId = upId;
        request.callback = new AdRequestCallback() {

            @Override
            public void onSuccess(List<BaseAdInfo> adList) {
                Logger.info(TAG, "onLoad() onSuccess()");
                dispatchAdList(adList);
            }

            @Override
            public void onFailure(AdError error) {
                Logger.error(TAG, "loadAndShow onFailure errorCode=" + error.getCode());
                notifyLoadFailed(error);
            }
        };
        AdRequestInvoker.getInstance().request(request);
    }

    /**
     * No executor hop here: the lookup runs on whichever thread delivers the request callback.
     */
    private void dispatchAdList(List<BaseAdInfo> adList) {
        if (adList == null || adList.size() == 0) {
            notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
            return;
        }

        loadResource(adList.get(0));
    }

    /**
     * Only the primary asset matters for splash. Its cached path is stored through setRequestId
     * before the ad is shown.
     */
    private void loadResource(BaseAdInfo info) {
        String url = info.getPrimaryAssetUrl();
        String path = cache.getCachePath(url);
        if (!TextUtils.isEmpty(path)) {
            Logger.info(TAG, "Resource is cached: ", url);
            info.setRequestId(path);
            showAd(info);
        } else {
            Logger.info(TAG, "Start download resource: ", url);
            downloadListener = new SplashDownloadListener(info);
            cache.addDownloadListener(downloadListener);
            cache.startDownload(url);
        }
    }

    /**
     * onAdLoaded fires before SplashShower.show, so the listener learns of the load before the
     * display starts.
     */
    private void showAd(BaseAdInfo info) {
        if (listener != null) {
            listener.onAdLoaded();
        }
        splashShower.show(info, container, listener);
    }

    private void postLoadFailed(final AdError error) {
        notifyLoadFailed(error);
    }

    private void notifyLoadFailed(AdError error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMsg());
        if (listener != null) {
            listener.onAdLoadFailed(error.getCode(), error.getMsg());
        }
    }

    public void destroy() {
        Logger.info(TAG, "destroy");
        // A pending download listener goes too, so a later download shows nothing.
        cache.removeDownloadListener(downloadListener);
        downloadListener = null;
        if (splashShower != null) {
            splashShower.destroy();
        }
    }

    /**
     * Keeps the ad it is waiting for, so only that ad's primary url can trigger showing or
     * failure; other urls passing through the shared cache are ignored.
     */
    public class SplashDownloadListener implements ResourceCache.DownloadListener {
        public BaseAdInfo adInfo;

        public SplashDownloadListener(BaseAdInfo info) {
            adInfo = info;
        }

        @Override
        public void onDownloadSuccess(String url) {
            Logger.info(TAG, "Resource download successful: ", url);
            if (adInfo != null && TextUtils.equals(url, adInfo.getPrimaryAssetUrl())) {
                adInfo.setRequestId(cache.getCachePath(url));
                showAd(adInfo);
                // Removed after showing so a later download of the same url cannot show the ad a
                // second time.
                cache.removeDownloadListener(this);
                downloadListener = null;
            }
        }

        @Override
        public void onDownloadFailed(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            if (adInfo != null && TextUtils.equals(url, adInfo.getPrimaryAssetUrl())) {
                postLoadFailed(new AdError(ErrorCode.ERROR_3000));
                cache.removeDownloadListener(this);
                downloadListener = null;
            }
        }
    }
}
