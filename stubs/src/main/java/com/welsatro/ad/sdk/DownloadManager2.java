/*
 * Stand-in for the welsatro ad SDK's APK downloader. It fetches nothing: a download reports started, then
 * failed; pause and resume report their status to the download's listener.
 */
package com.welsatro.ad.sdk;

import com.welsatro.ad.WelsatroAdSdk;
import com.welsatro.ad.callback.OnAdDownloadListener;
import com.welsatro.ad.sdk.entity.DownloadStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager2 {
    private static DownloadManager2 instance;

    public final File downloadDir;
    private final Map<String, OnAdDownloadListener> listeners = new HashMap<>();

    private DownloadManager2() {
        downloadDir = new File(WelsatroAdSdk.getAppContext().getCacheDir(), "ad_download");
    }

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    public void start(String url, String id, OnAdDownloadListener listener) {
        listeners.put(id, listener);
        listener.update(new DownloadStatus(id, 154, 0));
        listener.update(new DownloadStatus(id, 140, 0));
    }

    public void pause(String id) {
        report(id, 150);
    }

    public void resume(String id) {
        report(id, 152);
    }

    private void report(String id, int status) {
        OnAdDownloadListener listener = listeners.get(id);
        if (listener != null) {
            listener.update(new DownloadStatus(id, status, 0));
        }
    }
}
