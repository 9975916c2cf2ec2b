package com.miui.zeus.mimo.sdk.server.cache;

// SKELETON: to be filled in (issue 4)
public class ResourceCache {

    public interface DownloadListener {
        void onDownloadSuccess(String url);

        void onDownloadFailed(String url);
    }

    public String getCachePath(String url) {
        return null;
    }

    public void startDownload(String url) {
    }

    public void addDownloadListener(DownloadListener listener) {
    }

    public void removeDownloadListener(DownloadListener listener) {
    }
}
