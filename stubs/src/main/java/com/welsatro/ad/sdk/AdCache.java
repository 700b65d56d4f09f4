/*
 * Stand-in for the welsatro ad SDK's ad cache: loaded reward ads by id, and the listener the reward
 * screen reports to.
 */
package com.welsatro.ad.sdk;

import com.welsatro.ad.callback.OnRewardAdInteractionListener;
import com.welsatro.ad.network.apirequest.entity.RewardLevelEntity;

import java.util.HashMap;
import java.util.Map;

public class AdCache {
    private static final AdCache instance = new AdCache();

    public final Map<String, RewardLevelEntity> rewardLevelMap = new HashMap<>();
    public OnRewardAdInteractionListener rewardListener;

    public static AdCache getInstance() {
        return instance;
    }
}
