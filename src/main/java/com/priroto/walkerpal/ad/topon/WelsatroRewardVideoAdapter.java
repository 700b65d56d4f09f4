/*
 * Adapts a reward-video ad SDK to the base class `a_2`, but requests the ad only when it is shown.
 * `loadCustomNetworkAd` reads `app_id`, `posId` and `rw_posId` from the server extras and stores
 * the two ids. It then either calls `startLoad`, which only calls `a()` on `mLoadListener`, or
 * calls `b(...)` with an error text. `show` saves the activity and asks `AdLoader` for the ad with
 * `onRewardVideoADListener`, which attaches `onRewardAdInteractionListener` and plays the ad on
 * the saved activity. The callbacks forward to the impression listener, cast to `d`, and record
 * analytics events through `MobclickAgent`.
 */
package com.priroto.walkerpal.ad.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.support.log.config.DebugConfig;
import b.d.d.c.e;
import b.d.h.a.d;
import b.d.h.c.a.a_2;

import com.priroto.walkerpal.WPApplication;
import com.welsatro.ad.AdLoader;
import com.welsatro.ad.callback.OnRewardAdInteractionListener;
import com.welsatro.ad.callback.OnRewardVideoADListener;
import com.welsatro.ad.sdk.RewardAdData;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class WelsatroRewardVideoAdapter extends a_2 {
    /**
     * Set by every `loadCustomNetworkAd` call, so it may become null when the key is absent.
     * `show` and `getNetworkPlacementId` read it later.
     */
    public String posId="";
    public String rwPosId="";
    private final String TAG = getClass().getSimpleName();
    /**
     * Written in `show` and read in `onADLoad` when the requested ad arrives. It stays null until
     * `show` runs, and each later `show` replaces it.
     */
    private Activity mActivity = null;

    /**
     * No network request happens here; the only effect is the `a()` call on the load listener. The
     * real request waits until `show`.
     */
    private void startLoad(Context context, Map<String, Object> localExtras, String personalizedTemplate) {
        if (DebugConfig.enabled) {
            Log.d("anythink", "Sb_RewardVideo startLoad");
        }
        e customLoadListener = this.mLoadListener;
        if (customLoadListener != null) {
            customLoadListener.a();
        }
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        // Each extra is cast to `String`, so a present value of another type throws
        // `ClassCastException`.
        String appId = (String) serverExtras.get("app_id");
        posId = (String) serverExtras.get("posId");
        rwPosId = (String) serverExtras.get("rw_posId");

        String message = new StringBuilder().append("oneway_RewardVideo loadCustomNetworkAd ").append(appId).append(" posId=").append(posId).toString();
        if (DebugConfig.enabled) {
            Log.d("anythink", message);
        }
        String personalizedTemplate = (String) serverExtras.get("personalized_template");
        // `TextUtils.isEmpty` treats both null and "" as empty, and `rwPosId` is not checked. For
        // example, `app_id` "x" with `posId` "" takes the error branch.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(posId)) {
            startLoad(context, localExtras, personalizedTemplate);
        } else {
            // With no load listener, a missing id produces no report at all.
            if (this.mLoadListener != null) {
                this.mLoadListener.b("", "app_id or slot_id is empty!");
            }
        }
    }

    @Override
    public boolean isAdReady() {
        return true;
    }

    @Override
    public void show(Activity activity) {
        String message = new StringBuilder().append("Sb_RewardVideo show posId=").append(posId).append(" rwPosId=").append(rwPosId).toString();
        if (DebugConfig.enabled) {
            Log.d("anythink", message);
        }
        // Stored before the request so the asynchronous `onADLoad` callback has an activity to
        // show on.
        mActivity=activity;
        // Uses the ids from the most recent load call. The result arrives in
        // `onRewardVideoADListener`.
        AdLoader.loadRewardAd(activity,posId,rwPosId,onRewardVideoADListener);
    }

    @Override
    public String getNetworkName() {
        return "sb";
    }

    @Override
    public void destory() {
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.4.7";
    }

    @Override
    public String getNetworkPlacementId() {
        return posId;
    }

    /**
     * Shared by both error callbacks, each of which records a "code_message" value under this
     * event id.
     */
    private final String EVENT_ID="SBErrorLog";

    /**
     * Attached to each ad delivered to `onADLoad`. Every handler null-checks `mImpressionListener`
     * and casts it to `d`, so a listener of another type throws `ClassCastException`.
     */
    public final OnRewardAdInteractionListener onRewardAdInteractionListener=new OnRewardAdInteractionListener() {
        @Override
        public void onADClick() {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onAdClick");
            }
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).c();
            }
            // Analytics are recorded only when `WPApplication.appContext` is non-null. Otherwise
            // the event is dropped while the impression callback still runs.
            Context context = WPApplication.appContext;
            if (context != null) {
                MobclickAgent.onEvent(context, "SB", "onAdClicked");
            }
        }

        @Override
        public void onADClose() {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onAdClose");
            }
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).b();
            }
            Context context = WPApplication.appContext;
            if (context != null) {
                MobclickAgent.onEvent(context, "SB", "onAdClosed");
            }
        }

        @Override
        public void onADShow() {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onAdShow");
            }
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).f();
            }
            Context context = WPApplication.appContext;
            if (context != null) {
                MobclickAgent.onEvent(context, "SB", "AdViewed");
            }
        }

        // Unlike the other callbacks, a skip is only logged: nothing is forwarded and no analytics
        // event is sent.
        @Override
        public void onAdSkip() {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onAdSkip");
            }
        }

        @Override
        public void onError(int code, String message) {
            Context context = WPApplication.appContext;
            // The code and message are joined with an underscore, so code 3 with message "timeout"
            // is recorded as "3_timeout".
            String eventValue = code + "_" + message;
            if (context != null) {
                MobclickAgent.onEvent(context, EVENT_ID, eventValue);
            }
            // The ad already reported its load, so only the play failure is passed on.
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).e("sb", message);
            }
        }

        @Override
        public void onVideoComplete() {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onVideoComplete");
            }
            // Both callbacks fire on completion, `a()` first and then `d()`.
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).a();
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).d();
            }
        }
    };

    /**
     * Handed to `AdLoader.loadRewardAd` in `show`. It receives either the loaded ad or a request
     * error.
     */
    public final OnRewardVideoADListener onRewardVideoADListener=new OnRewardVideoADListener() {
        @Override
        public void onADLoad(RewardAdData rewardAdData) {
            if (DebugConfig.enabled) {
                Log.d("anythink", "Sb_RewardVideo onAdReady");
            }
            // Load success was already reported by startLoad, before show() requested the ad.
            // Attached before showRewardVideoAd so that show, click and close callbacks from this
            // ad reach the impression listener.
            rewardAdData.setOnRewardAdInteractionListener(onRewardAdInteractionListener);
            // When no activity has been saved, the loaded ad is kept by nobody and is never shown.
            if (WelsatroRewardVideoAdapter.this.mActivity != null) {
                rewardAdData.showRewardVideoAd(WelsatroRewardVideoAdapter.this.mActivity);
            }
        }

        @Override
        public void onError(int code, String message) {
            // The log also records whether a load listener is set. That listener is not called on
            // this path.
            String logMessage = new StringBuilder().append("Sb_RewardVideo onSdkError ").append(message).append(" i=").append(code).append(" mLoadListener").append(WelsatroRewardVideoAdapter.this.mLoadListener != null).toString();
            if (DebugConfig.enabled) {
                Log.d("anythink", logMessage);
            }

            Context context = WPApplication.appContext;
            // Uses the same "code_message" format and event id as the playback error above.
            String eventValue = code + "_" + message;
            if (context != null) {
                MobclickAgent.onEvent(context, EVENT_ID, eventValue);
            }
            // startLoad reported the load before show() made this request, so the failure is
            // passed on as a failed play.
            if (WelsatroRewardVideoAdapter.this.mImpressionListener != null) {
                ((d) WelsatroRewardVideoAdapter.this.mImpressionListener).e("sb", message);
            }
        }
    };
}
