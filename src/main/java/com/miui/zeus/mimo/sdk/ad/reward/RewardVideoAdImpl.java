/*
 * Loads one reward video ad for an upId, makes sure its primary asset, icon and (for video
 * material) video file are in the resource cache, and only then reports load success on the main
 * thread. loadAd resets three readiness flags and sends the request. The result is handled on a
 * background executor, which reports request success, passes DSP weights to a mediation listener
 * by reflection, and checks each resource. Resources already cached get their path stored on the
 * ad info. Missing ones are downloaded, and a shared download listener sets the matching flag as
 * each file arrives. finishIfReady reports success once all three flags are true, while a failed
 * download of any of the three urls reports ERROR_3000. showAd depends on the adInfo stored by a
 * load and passes it to the showing activity.
 */
package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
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

/**
 * 激励视频广告，该类完成从加载到广告展示的整个流程
 */
public class RewardVideoAdImpl {

    public static final String TAG = "RewardVideoAdImpl";

    /**
     * Ad picked by the last load, set in prepareResources; the download listener and showAd both
     * read it.
     */
    public BaseAdInfo adInfo;

    public RewardVideoAd.RewardVideoLoadListener loadListener;

    /**
     * Shared cache singleton from CacheManager, used both to look up cached paths and to start
     * downloads.
     */
    public ResourceCache resourceCache;
    /**
     * Created on the first download a load needs; set back to null once all resources are ready or
     * one fails.
     */
    public RewardDownloadListener downloadListener;

    /**
     * 根据资源的下载情况来决定什么时候加载结束
     */
    public boolean primaryAssetReady = false;

    /**
     * True when the video file is cached or downloaded, or when the material is not video and
     * needs none.
     */
    public boolean videoReady = false;

    public boolean iconReady = false;

    /**
     * Rebuilt on every showAd call.
     */
    public Intent showIntent;

    public RewardVideoAdImpl() {
        resourceCache = CacheManager.getInstance();
    }

    /**
     * The flags are reset before the request so flags left over from an earlier load cannot make
     * finishIfReady report success early.
     */
    public void loadAd(String upId, RewardVideoAd.RewardVideoLoadListener listener) {
        loadListener = listener;
        primaryAssetReady = false;
        videoReady = false;
        iconReady = false;
        AdRequest request = new AdRequest();
        request.adCount = 1;
        request.upId = upId;
        request.callback = new AdRequestCallback() {

            @Override
            public void onSuccess(List<BaseAdInfo> adList) {
                dispatchAdList(adList);
            }

            @Override
            public void onFailure(AdError error) {
                notifyLoadFailed(error);
            }

        };
        AdRequestInvoker.getInstance().request(request);
    }

    /**
     * 在后台线程处理请求结果：回调给聚合并准备广告资源
     *
     * @param adList
     */
    private void dispatchAdList(final List<BaseAdInfo> adList) {
        // Work moves to the executor thread, so onAdRequestSuccess and the empty-list failure
        // reach the listener from that thread, not the main one.
        ExecutorHolder.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                if (adList == null || adList.size() == 0) {
                    notifyLoadFailed(new AdError(ErrorCode.ERROR_2001));
                    return;
                }
                if (loadListener != null) {
                    Logger.info(TAG, "onAdRequestSuccess");
                    loadListener.onAdRequestSuccess();
                }

                //dsp数据回调给聚合
                callBackDataToMediation(adList.get(0));

                prepareResources(adList.get(0));
            }
        });
    }

    /**
     * Passes the ad's DSP weight array to the load listener by reflection, and only when the
     * listener's class name contains the checked adapter name; any reflection error is logged and
     * swallowed so loading goes on.
     */
    private void callBackDataToMediation(BaseAdInfo info) {
        if (info.getDspWeightArray() == null) {
            Logger.info(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }

        try {
            if (loadListener.getClass().toString().contains("MiMoAdRewardVideoAdapter")) {
                Class<?> cls = Class.forName("com.xiaomi.ad.mediation.mimo.MediationRewardVideoLoadListener");
                Method method = cls.getMethod("setDspWeight", JSONArray.class);
                method.setAccessible(true);
                method.invoke(loadListener, info.getDspWeightArray());
            }
        } catch (Exception e) {
            Logger.info(TAG, "callBackDataToMediation:", e);
        }
    }

    /**
     * Each of the three resources is marked ready if it has no url or is already cached; otherwise
     * its download starts. The closing finishIfReady covers loads that need no download; otherwise
     * the download listener calls it again as files arrive.
     */
    private void prepareResources(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        String primaryAssetUrl = adInfo.getPrimaryAssetUrl();
        if (TextUtils.isEmpty(primaryAssetUrl)) {
            //没有该资源，无需下载
            primaryAssetReady = true;
        } else {
            // Example: primary cached, icon url empty, video not cached gives primaryAssetReady
            // and iconReady true and one download, and finishIfReady waits for the video.
            String primaryAssetPath = resourceCache.getCachePath(primaryAssetUrl);
            if (!TextUtils.isEmpty(primaryAssetPath)) {
                Logger.info(TAG, "Resource is cached: ", primaryAssetUrl);
                adInfo.setRequestId(primaryAssetPath);
                primaryAssetReady = true;
            } else {
                Logger.info(TAG, "Start download resource: ", primaryAssetUrl);
                downloadResource(primaryAssetUrl);
            }
        }

        String iconUrl = adInfo.getIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            //没有该资源，无需下载
            iconReady = true;
        } else {
            String iconPath = resourceCache.getCachePath(iconUrl);
            if (!TextUtils.isEmpty(iconPath)) {
                Logger.info(TAG, "Resource is cached: ", iconUrl);
                adInfo.setLogId(iconPath);
                iconReady = true;
            } else {
                Logger.info(TAG, "Start download resource: ", iconUrl);
                downloadResource(iconUrl);
            }
        }

        // Only video material needs the video file. For other material the videoReady flag is
        // set at once.
        if (adInfo.isVideoMaterial()) {
            // Unlike the other two resources, the video url has no empty check before the cache
            // lookup.
            String videoUrl = adInfo.getVideoUrl();
            String videoPath = resourceCache.getCachePath(videoUrl);
            if (!TextUtils.isEmpty(videoPath)) {
                Logger.info(TAG, "Resource is cached: ", videoUrl);
                adInfo.setSessionId(videoPath);
                videoReady = true;
            } else {
                Logger.info(TAG, "Start download resource: ", videoUrl);
                downloadResource(videoUrl);
            }
        } else {
            videoReady = true;
        }

        finishIfReady();
    }

    /**
     * The listener is registered lazily, so a load whose resources are all cached never adds one;
     * later downloads reuse the same listener.
     */
    private void downloadResource(String url) {
        if (downloadListener == null) {
            downloadListener = new RewardDownloadListener();
            resourceCache.addDownloadListener(downloadListener);
        }

        resourceCache.startDownload(url);
    }

    /**
     * Success is posted to the main thread, and then the listener is removed so further download
     * events cannot post success again for this load.
     */
    private void finishIfReady() {
        if (primaryAssetReady && videoReady && iconReady) {
            postLoadSuccess();
            resourceCache.removeDownloadListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * Registers the interaction listener for the ad's upId only when a different one is stored,
     * then starts the showing activity; any exception is logged rather than thrown.
     */
    public void showAd(Activity activity, RewardVideoAd.RewardVideoInteractionListener listener) {
        try {
            Logger.info(TAG, "showAd()");
            buildShowIntent(activity);
            if (InteractionListenerManager.getInstance().getListener(adInfo.getUpId()) != listener) {
                InteractionListenerManager.getInstance().setListener(adInfo.getUpId(), listener);
            }
            activity.startActivity(showIntent);
        } catch (Exception e) {
            Logger.error(TAG, "showAd:", e);
        }
    }

    private void buildShowIntent(Activity activity) {
        showIntent = new Intent(activity, RewardVideoAdActivity.class);
        // RewardVideoAdActivity receives the ad under the extra key key_baseadinfo.
        showIntent.putExtra("key_baseadinfo", adInfo);
    }

    /**
     * Success is always delivered on the main thread through MainThreadExecutor.
     */
    private void postLoadSuccess() {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadSuccess();
            }
        });
    }

    private void postLoadFailed(final AdError error) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadFailed(error);
            }
        });
    }

    /**
     * Runs on the caller's thread. Request failures and empty results come here directly, and
     * download failures come through postLoadFailed on the main thread.
     */
    private void notifyLoadFailed(AdError error) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMsg());
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getCode(), error.getMsg());
        }
    }

    private void notifyLoadSuccess() {
        Logger.info(TAG, "notifyLoadSuccess");
        if (loadListener != null) {
            loadListener.onAdLoadSuccess();
        }
    }

    public class RewardDownloadListener implements ResourceCache.DownloadListener {

        /**
         * A finished url is compared with the primary, icon and video urls in that order, and only
         * the first match sets a flag and stores the cached path.
         */
        @Override
        public void onDownloadSuccess(String url) {
            Logger.info(TAG, "Resource download successful: ", url);
            if (adInfo != null) {
                if (TextUtils.equals(url, adInfo.getPrimaryAssetUrl())) {
                    primaryAssetReady = true;
                    adInfo.setRequestId(resourceCache.getCachePath(url));
                } else if (TextUtils.equals(url, adInfo.getIconUrl())) {
                    iconReady = true;
                    adInfo.setLogId(resourceCache.getCachePath(url));
                } else if (TextUtils.equals(url, adInfo.getVideoUrl())) {
                    videoReady = true;
                    adInfo.setSessionId(resourceCache.getCachePath(url));
                }
            }
            // Reached for any url the shared cache finishes, but it only acts once all three flags
            // are true.
            finishIfReady();
        }

        @Override
        public void onDownloadFailed(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            // Failures of urls that belong to other ads in the shared cache are ignored. A failure
            // of any of this ad's three urls ends the load and unregisters the listener.
            if (adInfo != null && (TextUtils.equals(url, adInfo.getPrimaryAssetUrl()) || TextUtils.equals(url, adInfo.getVideoUrl()) || TextUtils.equals(url, adInfo.getIconUrl()))) {
                postLoadFailed(new AdError(ErrorCode.ERROR_3000));
                resourceCache.removeDownloadListener(this);
                downloadListener = null;
            }
        }

    }

    /**
     * Clears the shared InteractionListenerManager. Download listeners are left as they are.
     */
    public void destroy(){
        InteractionListenerManager.getInstance().clear();
    }
}
