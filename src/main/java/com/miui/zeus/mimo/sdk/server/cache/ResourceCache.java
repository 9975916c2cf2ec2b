package com.miui.zeus.mimo.sdk.server.cache;

import com.miui.zeus.mimo.sdk.utils.AppContextHolder;
import com.miui.zeus.mimo.sdk.utils.ExecutorHolder;
import com.miui.zeus.mimo.sdk.utils.HashUtils;
import com.miui.zeus.mimo.sdk.utils.Logger;
import com.miui.zeus.mimo.sdk.utils.MainThreadExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ads' pictures, videos and icons on disk, in a folder of the app's cache directory, each file
 * named by the hash of its URL. Downloads run off the main thread; every registered listener hears
 * of each result on the main thread.
 */
public class ResourceCache {
    public static final String TAG = "ResourceCache";
    public static final String CACHE_DIR = "mimo_cache";
    /**
     * Applies to connect and to each read separately, so a download that keeps receiving data can
     * run longer than 10 s overall.
     */
    public static final int TIMEOUT_MS = 10000;

    /**
     * Listeners add and remove themselves from their callbacks and from background threads.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public interface DownloadListener {
        void onDownloadSuccess(String url);

        void onDownloadFailed(String url);
    }

    /**
     * The local path of a URL already in the cache; null when it is not, and for a null URL.
     */
    public String getCachePath(String url) {
        if (url == null) {
            return null;
        }
        // Temporary files carry a .tmp suffix, so a download still in progress is not found here.
        File file = cacheFile(url);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * Nothing checks whether the URL is already cached or already downloading; two calls run two
     * downloads.
     */
    public void startDownload(final String url) {
        ExecutorHolder.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(url);
                // The result is posted to the main thread, so a listener added after the download
                // ends but before this post runs still hears it.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every listener hears every URL's result and has to match the url itself.
                        for (DownloadListener listener : listeners) {
                            if (success) {
                                listener.onDownloadSuccess(url);
                            } else {
                                listener.onDownloadFailed(url);
                            }
                        }
                    }
                });
            }
        });
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    private static File cacheFile(String url) {
        // Needs AppContextHolder's context to be set; the name depends only on the URL, so the
        // same URL always maps to the same file.
        return new File(new File(AppContextHolder.getContext().getCacheDir(), CACHE_DIR), HashUtils.hash(url));
    }

    /**
     * Writes to a temporary file and renames it only when complete, so a half-written file is
     * never taken for a cached one.
     */
    private static boolean download(String url) {
        File temp = null;
        try {
            File file = cacheFile(url);
            File dir = file.getParentFile();
            // mkdirs returns false when the folder already exists, so isDirectory tells that case
            // apart from a real failure.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            // The temporary file sits in the same folder so the rename stays on one filesystem.
            temp = File.createTempFile(file.getName(), ".tmp", dir);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Both streams close before the rename, so the file is complete on disk. disconnect
            // runs even when reading fails.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // renameTo reports failure by returning false, so it is turned into an exception to
            // reach the cleanup below.
            if (!temp.renameTo(file)) {
                throw new IllegalStateException("cannot rename " + temp);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "download failed: " + url, e);
            if (temp != null) {
                temp.delete();
            }
            return false;
        }
    }
}
