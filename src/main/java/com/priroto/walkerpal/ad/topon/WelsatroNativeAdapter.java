/*
 * Connects a native ad network to the mediation adapter base class. loadCustomNetworkAd reads the
 * app and slot ids from the server extras; if either is null or empty it fails through
 * mLoadListener, otherwise it hands off to startLoad. The other members report the network name,
 * the slot id as placement id and a fixed SDK version string.
 */
package com.priroto.walkerpal.ad.topon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import common.app.log.debug.DebugConfig;
import b.d.f.c.b.b_2;

import com.welsatro.ad.sdk.StreamAdData;

import java.util.Map;

/**
 * Native ad adapter for the Welsatro ad network.
 */

public class WelsatroNativeAdapter extends b_2 {

    /**
     * Replaced on every load, and becomes null when the extras have no slot_id.
     */
    public String slotId = "";

    private StreamAdData streamAdData;
    private final String TAG = WelsatroNativeAdapter.this.getClass().getSimpleName();

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {

        String adAppId = (String) serverExtra.get("app_id");
        slotId = (String) serverExtra.get("slot_id");

        String msg = "sb loadCustomNetworkAd " + adAppId + " slotId=" + slotId;
        if (DebugConfig.enabled) Log.d("anythink", msg);


        String personalized_template = (String) serverExtra.get("personalized_template");

        // Null and empty values both count as missing, so either one sends the load down the
        // failure branch.
        if (!TextUtils.isEmpty(adAppId) && !TextUtils.isEmpty(slotId)) {
            startLoad(context, localExtra, personalized_template);
        } else {
            if (mLoadListener != null) {
                mLoadListener.b("", "app_id or slot_id is empty!");
            }
        }
    }

    // Loading is not implemented for this network.
    private void startLoad(Context context, Map<String, Object> localExtra, String personalized_template) {
    }

    @Override
    public void destory() {
    }

    @Override
    public String getNetworkName() {
        return "SB";
    }

    @Override
    public String getNetworkPlacementId() {
        return slotId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return "2.4.7";
    }

}
