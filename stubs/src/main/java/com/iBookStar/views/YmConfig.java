/*
 * Stand-in for the iBookStar novel reader SDK (com.iBookStar.views.YmConfig; the SDK is not served): the
 * reader "opens" the given book page or the bookshelf, and a reading task (a page of sdktype=ymtask) is
 * read through at once: its observer hears of it later on the main thread.
 */
package com.iBookStar.views;

import android.os.Handler;
import android.os.Looper;

public class YmConfig {
    /** Hears when a reading task is done. */
    public interface MNovelTaskObserver {
        void onTaskComplete();
    }

    private static MNovelTaskObserver observer;
    /** The page the reader last opened; null for the bookshelf. */
    public static String openedPage;

    public static void setNovelTaskObserver(MNovelTaskObserver taskObserver) {
        observer = taskObserver;
    }

    public static void openReader() {
        openedPage = null;
    }

    public static void openReader(String page) {
        openedPage = page;
        if (page.contains("sdktype%3Dymtask") || page.contains("sdktype=ymtask")) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (observer != null) {
                    observer.onTaskComplete();
                }
            });
        }
    }
}
