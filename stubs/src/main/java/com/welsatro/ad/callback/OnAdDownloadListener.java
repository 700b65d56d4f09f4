/*
 * Stand-in for the welsatro ad SDK's download callback: status changes of an ad's APK download.
 */
package com.welsatro.ad.callback;

import com.welsatro.ad.sdk.entity.DownloadStatus;

public interface OnAdDownloadListener {
    void update(DownloadStatus status);

    void install(String apkPath);
}
