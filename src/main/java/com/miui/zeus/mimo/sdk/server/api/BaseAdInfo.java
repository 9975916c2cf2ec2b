/*
 * Describes one ad as delivered by the server, shaped for Gson: each SerializedName names the JSON
 * key a field is read from. The nested static classes model assets, ad control with DSP weights,
 * parameters, and the SDK detail with its video template. Besides plain accessors, helper methods
 * derive answers from the nested data. They pick assets by material type, read flags through a
 * missing sdkAdDetail as false or null, and lazily turn the DSP weight list into a JSONArray
 * cached in a transient field. Every nested type also implements Serializable, which Java
 * serialization of the whole object requires.
 */
package com.miui.zeus.mimo.sdk.server.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.miui.zeus.mimo.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdInfo implements Serializable {
    public static final String TAG = "BaseAdInfo";

    /**
     * Nothing in this class compares the type field against these values; type is only stored and
     * returned.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static final String ORIENTATION_HORIZONTAL = "horizontal";

    /**
     * These codes are compared both with the ad-level materialType and with each AdAsset's
     * materialType; any other code matches none of the helper methods.
     */
    public static final int IMAGE_MATERIAL_TYPE = 1;
    public static final int VIDEO_MATERIAL_TYPE = 3;

    /**
     * isAppTarget compares targetType with this value.
     */
    public static final int APP_TARGET_TYPE = 2;

    /**
     * When a key is absent from the JSON, primitive fields keep their Java defaults (0 or false),
     * while String, List and nested-object fields stay null.
     */
    @SerializedName("id")
    public long adId = 0;
    @SerializedName("title")
    public String title;
    @SerializedName("summary")
    public String summary;
    @SerializedName("brand")
    public String brand;
    @SerializedName("adMark")
    public String adMark;
    @SerializedName("buttonName")
    public String buttonName;
    @SerializedName("adStyle")
    public int adStyle;
    @SerializedName("targetType")
    public int targetType;
    @SerializedName("cpdPrice")
    public int cpdPrice;
    @SerializedName("upId")
    public String upId;
    @SerializedName("deeplink")
    public String deeplink;
    @SerializedName("appChannel")
    public String appChannel;
    @SerializedName("appRef")
    public String appRef;
    @SerializedName("appClientId")
    public String appClientId;
    @SerializedName("appSignature")
    public String appSignature;
    @SerializedName("rewardType")
    public String rewardType;
    @SerializedName("nonce")
    public String nonce;
    @SerializedName("landingPageUrl")
    public String landingPageUrl;
    @SerializedName("actionUrl")
    public String actionUrl;
    @SerializedName("iconUrl")
    public String iconUrl;
    @SerializedName("videoUrl")
    public String videoUrl;
    @SerializedName("packageName")
    public String packageName;
    @SerializedName("totalDownloadNum")
    public String totalDownloadNum;
    @SerializedName("jumpTargetType")
    public String jumpTargetType;
    @SerializedName("materialType")
    public int materialType;
    @SerializedName("floatCardData")
    public String floatCardData;
    /**
     * Each monitor list is null when its key is absent. The getters return the stored list itself,
     * so a caller that edits it edits this ad.
     */
    @SerializedName("viewMonitorUrls")
    public List<String> viewMonitorUrls;
    @SerializedName("clickMonitorUrls")
    public List<String> clickMonitorUrls;
    @SerializedName("customMonitorUrls")
    public List<String> customMonitorUrls;
    // 视频跳过
    @SerializedName("skipMonitorUrls")
    public List<String> skipMonitorUrls;
    @SerializedName("startDownloadMonitorUrls")
    public List<String> startDownloadMonitorUrls;
    @SerializedName("finishDownloadMonitorUrls")
    public List<String> finishDownloadMonitorUrls;
    @SerializedName("startInstallMonitorUrls")
    public List<String> startInstallMonitorUrls;
    @SerializedName("finishInstallMonitorUrls")
    public List<String> finishInstallMonitorUrls;
    /**
     * These three fields, loadTime and type carry no SerializedName, so the JSON key Gson uses for
     * them follows the naming policy of the Gson instance in use.
     */
    public String requestId;
    public String logId;
    public String sessionId;

    @SerializedName("assets")
    public List<AdAsset> assets;
    @SerializedName("sdkAdDetail")
    public SdkAdDetail sdkAdDetail;
    @SerializedName("adControl")
    public AdControl adControl;
    @SerializedName("parameters")
    public Parameters parameters;
    /**
     * transient keeps this cache out of Java serialization, and out of Gson under its default
     * settings. After deserializing it is null, and getDspWeightArray rebuilds it from adControl.
     */
    public transient JSONArray dspWeightArray;
    /**
     * The server key is ex; only getExtra exposes it, and there is no setter.
     */
    @SerializedName("ex")
    public String extra;

    public long loadTime;

    public int type;

    /**
     * One material entry; its materialType uses the same codes as the ad-level field, and the
     * asset helpers select entries by it.
     */
    public static class AdAsset implements Serializable {
        @SerializedName("url")
        public String url;
        @SerializedName("materialType")
        public int materialType;
        @SerializedName("digest")
        public String digest;
    }

    /**
     * The JSON keys spell Mills while the fields spell Millis, so the SerializedName values must
     * keep the server spelling. dspWeights is the only source getDspWeightArray reads.
     */
    public static class AdControl implements Serializable {
        @SerializedName("duration")
        public long duration;
        @SerializedName("startTimeInMills")
        public long startTimeInMillis;
        @SerializedName("endTimeInMills")
        public long endTimeInMillis;
        @SerializedName("dspWeight")
        public List<DspWeight> dspWeights;
    }

    /**
     * getDspWeightArray turns each entry into an object with the keys dsp, weight and placementId,
     * the same keys read here. A missing weight becomes 0.
     */
    public static class DspWeight implements Serializable {
        @SerializedName("dsp")
        public String dsp;
        @SerializedName("weight")
        public int weight;
        @SerializedName("placementId")
        public String placementId;
    }

    /**
     * Every value is a string, isGDT included. orientation drives isVerticalOrientation, and
     * templateType is read by getTemplateType.
     */
    public static class Parameters implements Serializable {
        @SerializedName("isGDT")
        public String isGdt;
        @SerializedName("dspname")
        public String dspName;
        @SerializedName("templateType")
        public String templateType;
        @SerializedName("orientation")
        public String orientation;

    }

    /**
     * isAA arrives as an int, and only the value 1 makes isAaAd true. rewardVideoH5AutoSkip is
     * false when absent.
     */
    public static class SdkAdDetail implements Serializable {
        @SerializedName("isAA")
        public int aaFlag;

        @SerializedName("validationInfo")
        public String validationInfo;

        @SerializedName("rewardVideoH5AutoSkip")
        public boolean rewardVideoH5AutoSkip;

        @SerializedName("h5Template")
        public String h5Template;

        @SerializedName("videoTemplate")
        public VideoTemplate videoTemplate;
    }

    /**
     * The styling values use boxed Double and Integer, so a key missing from the JSON leaves null
     * rather than 0; readers must check for null before unboxing. Note that the server keys write
     * size and color in lower case, as in titleFontsize.
     */
    public static class VideoTemplate implements Serializable {
        //-------------系统字段----------------
        @SerializedName("id")
        public long templateId;
        @SerializedName("upid")
        public String upId;
        @SerializedName("defaultTemplateId")
        public int defaultTemplateId;
        @SerializedName("ctime")
        public long createTime;
        @SerializedName("mtime")
        public long modifyTime;

        //--------配置信息----------
        @SerializedName("titleFontsize")
        public Double titleFontSize;
        @SerializedName("titleFontcolor")
        public String titleFontColor;
        @SerializedName("titleMarginTop")
        public Double titleMarginTop;
        @SerializedName("titleMarginBottom")
        public Double titleMarginBottom;
        @SerializedName("titleMarginLeft")
        public Double titleMarginLeft;
        @SerializedName("titleMarginRight")
        public Double titleMarginRight;

        @SerializedName("descFontsize")
        public Double descFontSize;
        @SerializedName("descFontcolor")
        public String descFontColor;
        @SerializedName("descMarginTop")
        public Double descMarginTop;
        @SerializedName("descMarginBottom")
        public Double descMarginBottom;
        @SerializedName("descMarginLeft")
        public Double descMarginLeft;
        @SerializedName("descMarginRight")
        public Double descMarginRight;

        @SerializedName("imgMarginTop")
        public Double imgMarginTop;
        @SerializedName("imgMarginBottom")
        public Double imgMarginBottom;
        @SerializedName("imgMarginLeft")
        public Double imgMarginLeft;
        @SerializedName("imgMarginRight")
        public Double imgMarginRight;

        @SerializedName("bgColor")
        public String bgColor;

        @SerializedName("hasButton")
        public Integer hasButton;
        @SerializedName("hasCloseButton")
        public Integer hasCloseButton;

        @SerializedName("btnTextcolor")
        public String btnTextColor;
        @SerializedName("btnColor")
        public String btnColor;
        @SerializedName("btnMarginTop")
        public Double btnMarginTop;
        @SerializedName("btnMarginBottom")
        public Double btnMarginBottom;
        @SerializedName("btnMarginLeft")
        public Double btnMarginLeft;
        @SerializedName("btnMarginRight")
        public Double btnMarginRight;


    }

    /**
     * Any other aaFlag, such as 0 or 2, gives false, as does a missing sdkAdDetail.
     */
    public boolean isAaAd() {
        return sdkAdDetail != null && sdkAdDetail.aaFlag == 1;
    }

    /**
     * Returns null when sdkAdDetail is absent; otherwise it returns whatever validationInfo holds,
     * including null.
     */
    public String getValidationInfo() {
        return (sdkAdDetail == null || sdkAdDetail.validationInfo == null) ? null : sdkAdDetail.validationInfo;
    }

    public boolean isRewardVideoH5AutoSkip() {
        return sdkAdDetail != null && sdkAdDetail.rewardVideoH5AutoSkip;
    }

    public String getExtra() {
        return extra;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAdMark() {
        return adMark;
    }

    public void setAdMark(String adMark) {
        this.adMark = adMark;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public int getCpdPrice() {
        return cpdPrice;
    }

    public void setCpdPrice(int cpdPrice) {
        this.cpdPrice = cpdPrice;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getAppRef() {
        return appRef;
    }

    public void setAppRef(String appRef) {
        this.appRef = appRef;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getAppSignature() {
        return appSignature;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public String getRewardType() {
        return rewardType;
    }

    public void setRewardType(String rewardType) {
        this.rewardType = rewardType;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTotalDownloadNum() {
        return totalDownloadNum;
    }

    public void setTotalDownloadNum(String totalDownloadNum) {
        this.totalDownloadNum = totalDownloadNum;
    }

    public List<String> getViewMonitorUrls() {
        return viewMonitorUrls;
    }

    public void setViewMonitorUrls(List<String> viewMonitorUrls) {
        this.viewMonitorUrls = viewMonitorUrls;
    }

    public List<String> getClickMonitorUrls() {
        return clickMonitorUrls;
    }

    public void setClickMonitorUrls(List<String> clickMonitorUrls) {
        this.clickMonitorUrls = clickMonitorUrls;
    }

    public List<String> getCustomMonitorUrls() {
        return customMonitorUrls;
    }

    public void setCustomMonitorUrls(List<String> customMonitorUrls) {
        this.customMonitorUrls = customMonitorUrls;
    }

    public List<String> getSkipMonitorUrls() {
        return skipMonitorUrls;
    }

    public void setSkipMonitorUrls(List<String> skipMonitorUrls) {
        this.skipMonitorUrls = skipMonitorUrls;
    }

    public List<String> getStartDownloadMonitorUrls() {
        return startDownloadMonitorUrls;
    }

    public void setStartDownloadMonitorUrls(List<String> startDownloadMonitorUrls) {
        this.startDownloadMonitorUrls = startDownloadMonitorUrls;
    }

    public List<String> getFinishDownloadMonitorUrls() {
        return finishDownloadMonitorUrls;
    }

    public void setFinishDownloadMonitorUrls(List<String> finishDownloadMonitorUrls) {
        this.finishDownloadMonitorUrls = finishDownloadMonitorUrls;
    }

    public List<String> getStartInstallMonitorUrls() {
        return startInstallMonitorUrls;
    }

    public void setStartInstallMonitorUrls(List<String> startInstallMonitorUrls) {
        this.startInstallMonitorUrls = startInstallMonitorUrls;
    }

    public List<String> getFinishInstallMonitorUrls() {
        return finishInstallMonitorUrls;
    }

    public void setFinishInstallMonitorUrls(List<String> finishInstallMonitorUrls) {
        this.finishInstallMonitorUrls = finishInstallMonitorUrls;
    }

    public List<AdAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<AdAsset> assets) {
        this.assets = assets;
    }

    public AdControl getAdControl() {
        return adControl;
    }

    public void setAdControl(AdControl adControl) {
        this.adControl = adControl;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getJumpTargetType() {
        return jumpTargetType;
    }

    public void setJumpTargetType(String jumpTargetType) {
        this.jumpTargetType = jumpTargetType;
    }

    /**
     * Scans in list order and returns the URL of the first image asset, skipping video ones. For
     * example, with [video, image A, image B] it returns A's URL. It returns null when there is no
     * image asset or the list is null or empty.
     */
    public String getPrimaryAssetUrl() {
        if (null != assets && assets.size() > 0) {
            for (AdAsset asset : assets) {
                if (asset.materialType == IMAGE_MATERIAL_TYPE) {
                    return asset.url;
                }
            }
        }
        return null;
    }

    /**
     * Takes index 0 whatever its material type, so for [video, image] it returns the video URL,
     * unlike getPrimaryAssetUrl.
     */
    public String getFirstAssetUrl() {
        if (null != assets && assets.size() > 0) {
            return assets.get(0).url;
        }
        return null;
    }

    /**
     * Checks only the ad-level materialType, not the assets. hasVideoAsset checks the asset list,
     * and the two answers can differ.
     */
    public boolean isVideoMaterial() {
        return materialType == VIDEO_MATERIAL_TYPE;
    }

    public boolean hasVideoAsset() {
        if (null != assets && assets.size() > 0) {
            for (AdAsset asset : assets) {
                if (asset.materialType == VIDEO_MATERIAL_TYPE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Never returns null: with no assets it returns an empty list. Image URLs keep list order, and
     * duplicate or null URLs are added unchanged.
     */
    public List<String> getImageAssetUrls() {
        List<String> res = new ArrayList<>();
        if (null != assets && assets.size() > 0) {
            for (AdAsset asset : assets) {
                if (asset.materialType == IMAGE_MATERIAL_TYPE) {
                    res.add(asset.url);
                }
            }
        }
        return res;
    }

    /**
     * The first successful call builds the array and caches it, and later calls return that same
     * array even if adControl changes afterwards. With no adControl or an empty dspWeights list,
     * it returns null and caches nothing, so each such call checks again.
     */
    public JSONArray getDspWeightArray() {
        if (null != dspWeightArray) {
            return dspWeightArray;
        }

        if (null != adControl && null != adControl.dspWeights &&
                adControl.dspWeights.size() > 0) {
            dspWeightArray = new JSONArray();
            for (int i = 0; i < adControl.dspWeights.size(); i++) {
                DspWeight dspWeight = adControl.dspWeights.get(i);
                JSONObject dspWeightJson = new JSONObject();
                try {
                    dspWeightJson.put("dsp", dspWeight.dsp);
                    dspWeightJson.put("weight", dspWeight.weight);
                    dspWeightJson.put("placementId", dspWeight.placementId);
                    // Putting each entry at its own index i keeps the array order equal to the
                    // dspWeights order. A JSONException is logged and only that entry is left out.
                    dspWeightArray.put(i, dspWeightJson);
                }
                catch (JSONException e) {
                    Logger.warn(TAG, "getDspWeight:", e);
                }
            }

            return dspWeightArray;
        }

        return null;
    }

    public boolean isAppTarget() {
        return targetType == APP_TARGET_TYPE;
    }

    public String getFloatCardData() {
        return floatCardData;
    }

    /**
     * Vertical is the default. With parameters null, orientation null, or any value other than
     * horizontal, this returns true; TextUtils.equals matches case-sensitively, so HORIZONTAL also
     * counts as vertical.
     */
    public boolean isVerticalOrientation() {
        return parameters == null || !TextUtils.equals(parameters.orientation, ORIENTATION_HORIZONTAL);
    }

    /**
     * This and the next two getters return null when their container object is missing, so null
     * can mean either no container or no value inside it.
     */
    public String getTemplateType() {
        return parameters != null ? parameters.templateType : null;
    }

    public String getH5Template() {
        return sdkAdDetail != null ? sdkAdDetail.h5Template : null;
    }

    public VideoTemplate getVideoTemplate() {
        return sdkAdDetail != null ? sdkAdDetail.videoTemplate : null;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long time) {
        this.loadTime = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
