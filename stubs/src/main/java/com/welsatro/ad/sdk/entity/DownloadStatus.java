/*
 * Stand-in for the welsatro ad SDK's download status. status: 154 started, 152 downloading, 150 paused,
 * 153 complete, 140 failed, 300 deleted; progress 0-100; id names the download (the APK's file prefix).
 */
package com.welsatro.ad.sdk.entity;

public class DownloadStatus {
    public String id;
    public int status;
    public int progress;

    public DownloadStatus(String id, int status, int progress) {
        this.id = id;
        this.status = status;
        this.progress = progress;
    }
}
