/*
 * Stand-in for the welsatro ad SDK's holder of the plan whose landing page is open.
 */
package com.welsatro.ad.sdk;

import com.welsatro.ad.network.apirequest.entity.PreLoadEntity;

public class AdDataHolder {
    private static final AdDataHolder instance = new AdDataHolder();

    public PreLoadEntity.PlanInfo planInfo;

    public static AdDataHolder getInstance() {
        return instance;
    }

    public void clear() {
        planInfo = null;
    }
}
