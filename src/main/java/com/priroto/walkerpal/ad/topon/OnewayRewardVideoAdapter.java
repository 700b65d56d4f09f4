/*
 * Connects a rewarded video ad from the Oneway SDK to a mediation adapter base class.
 * loadCustomNetworkAd reads the app and slot ids from the server extras, and startLoad builds an
 * OWRewardedAd bound to an activity and starts loading it. The shared listener field then relays
 * SDK events: readiness and errors go to mLoadListener, while show, click, finish and close go to
 * mImpressionListener. isAdReady and show act only once an ad object exists and reports ready, and
 * destory releases both the ad and the listener.
 */
package com.priroto.walkerpal.ad.topon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import common.app.log.debug.DebugConfig;
import b.d.h.a.d;
import b.d.h.c.a.a_2;

import com.priroto.walkerpal.WPApplication;

import java.util.Map;

import mobi.oneway.export.Ad.OWRewardedAd;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.enums.OnewayAdCloseType;
import mobi.oneway.export.enums.OnewaySdkError;

/**
 * Rewarded video adapter for the Oneway ad network.
 */
public class OnewayRewardVideoAdapter extends a_2 {

    /**
     * Set from the server extras on every load and returned as the placement id. It stays empty
     * until the first load and becomes null if the extras have no slot_id.
     */
    public String slotId = "";

    private OWRewardedAd owRewardedAd;
    private final String TAG = OnewayRewardVideoAdapter.this.getClass().getSimpleName();

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        // The casts assume string values, so a non-string value under one of these keys throws
        // ClassCastException.
        String app_id = (String) serverExtra.get("app_id");
        slotId = (String) serverExtra.get("slot_id");

        String msg = "oneway_RewardVideo loadCustomNetworkAd " + app_id + " slotId=" + slotId;
        if (DebugConfig.enabled) Log.d("anythink", msg);

        String personalized_template = (String) serverExtra.get("personalized_template");

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both
        // take the failure branch.
        if (!TextUtils.isEmpty(app_id) && !TextUtils.isEmpty(slotId)) {
            startLoad(context, localExtra, personalized_template);
        } else {
            if (mLoadListener != null) {
                mLoadListener.b("", "app_id or slot_id is empty!");
            }
        }
    }

    private void startLoad(Context context, Map<String, Object> localExtra, String personalized_template) {

        // Prefers the app's current activity. The passed context is used only when that is null
        // and the context is itself an Activity. Otherwise no ad is created and the load fails.
        Activity aty = WPApplication.currentActivity;

        if (aty != null) {

            // Each ad is built with the shared listener field, so its events reach whatever load
            // and impression listeners are set when they fire.
            owRewardedAd = new OWRewardedAd(aty, slotId, owRewardedAdListener);
            owRewardedAd.loadAd();

        } else {
            if (context instanceof Activity) {

                owRewardedAd = new OWRewardedAd((Activity) context, slotId, owRewardedAdListener);
                owRewardedAd.loadAd();
            } else if (mLoadListener != null) {
                mLoadListener.b("", "no activity to load the ad!");
            }
        }
    }

    /**
     * The ad is destroyed before its reference is dropped, and the null check makes a repeated
     * call do nothing more than clear the listener again.
     */
    @Override
    public void destory() {

        if (owRewardedAd != null) {
            owRewardedAd.destory();
            owRewardedAd = null;
        }
        owRewardedAdListener = null;
    }

    @Override
    public String getNetworkName() {
        return "Oneway";
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        // Fixed string reported as the SDK version; it is not read from the SDK.
        return "2.4.7";
    }

    @Override
    public boolean isAdReady() {

        // With no ad object, such as before any load or after destory, the ad is reported as not
        // ready.
        if (owRewardedAd != null) {
            return owRewardedAd.isReady();
        } else
            return false;
    }

    @Override
    public void show(Activity activity) {

        // The ad is shown under the placement name "reward" only when it exists and is ready;
        // otherwise the call returns silently with no callback.
        if (owRewardedAd != null) {
            if (owRewardedAd.isReady()) {
                owRewardedAd.show(activity, "reward");
            }
        }
    }

    /**
     * Public field holding the one listener that every ad created here uses. It reads the base
     * listeners only when an event fires, so listeners set after the load still receive events.
     */
    public OWRewardedAdListener owRewardedAdListener = new OWRewardedAdListener() {

        // Time to give reward to user
        @Override
        public void onAdFinish(String placement, OnewayAdCloseType type, String message) {

            if (DebugConfig.enabled) Log.d("anythink", "oneway_RewardVideo onAdFinish");
            // Each impression call has its own null check, and they fire in a fixed order: d()
            // first, then a().
            if (null != mImpressionListener) {
                ((d) mImpressionListener).d();
            }

            if (null != mImpressionListener) {
                ((d) mImpressionListener).a();
            }
        }

        @Override
        public void onAdReady() {

            if (DebugConfig.enabled) Log.d("anythink", "oneway_RewardVideo onAdReady");
            // Only this callback reports a successful load, through a() on the load listener.
            if (mLoadListener != null) {
                mLoadListener.a();
            }

        }

        // Called if ads is shown
        @Override
        public void onAdShow(String placement) {

            if (DebugConfig.enabled) Log.d("anythink", "oneway_RewardVideo onAdShow");
            if (null != mImpressionListener) {
                ((d) mImpressionListener).f();
            }
        }

        // Called if ad is clicked
        @Override
        public void onAdClick(String placement) {

            if (DebugConfig.enabled) Log.d("anythink", "oneway_RewardVideo onAdClick");
            if (null != mImpressionListener) {
                ((d) mImpressionListener).c();
            }
        }

        // Called if ad is closed
        @Override
        public void onAdClose(String placement, OnewayAdCloseType type) {


            if (DebugConfig.enabled) Log.d("anythink", "oneway_RewardVideo onAdClose");
            if (null != mImpressionListener) {
                ((d) mImpressionListener).b();
            }
        }

        // Called if the SDK reports an error
        @Override
        public void onSdkError(OnewaySdkError error, String message) {

            String msg = "oneway_RewardVideo onSdkError " + message + error.name();
            if (DebugConfig.enabled) Log.d("anythink", msg);

            if (mLoadListener != null) {
                // The error's enum name is passed as the code and the SDK message as the text, and
                // this happens even if the error arrives after the ad loaded.
                mLoadListener.b(error.name(), message);
            }
        }
    };
}
