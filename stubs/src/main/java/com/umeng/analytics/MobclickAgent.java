/*
 * Stand-in for Umeng analytics (not served from Maven Central): an event is written to the log instead of
 * being sent to Umeng's servers.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", eventId + ": " + label);
    }
}
