/*
 * Stand-in for the welsatro ad SDK's statistics upload: each event goes to the Android log instead of the
 * SDK's statistics server.
 */
package com.welsatro.ad.statistics;

import android.util.Log;

import com.welsatro.ad.network.apirequest.entity.PreLoadEntity;

import java.util.Map;

public class AdStatistics {
    private static final String TAG = "AdStatistics";

    public static void track(boolean isRw, String event, String description, String action, String adType, PreLoadEntity.PlanInfo planInfo) {
        Log.d(TAG, (isRw ? "rw " : "") + event + "/" + action + " " + description + " type=" + adType);
    }

    public static void trackWithParams(boolean isRw, String event, String description, String action, String adType, Map<String, String> params, PreLoadEntity.PlanInfo planInfo) {
        Log.d(TAG, (isRw ? "rw " : "") + event + "/" + action + " " + description + " type=" + adType + " " + params);
    }
}
