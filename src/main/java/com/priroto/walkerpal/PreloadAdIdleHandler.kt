/*
 * Runs when the main thread's queue goes idle: it replaces FullScreenVideoManager's shared loader
 * list with a single reward-video loader and starts loading any loader not yet loaded. Returning
 * false removes the handler after that one run, so each registration from MainActivity.onCreate
 * triggers a single preload.
 */
package com.priroto.walkerpal

import android.os.MessageQueue
import android.util.Log

import app.sdk.video.loader.RewardVideoAdLoader
import app.walker.core.ad.fullscreen.FullScreenVideoManager
import app.walker.core.common.DebugConfig

object PreloadAdIdleHandler : MessageQueue.IdleHandler {
    // 主线程空闲时会自动执行这个方法
    override fun queueIdle(): Boolean {

        val context = WPApplication.context
        val placementId = "YOUR_REWARD_PLACEMENT_ID"
        val rewardVideoLoaders = listOf(RewardVideoAdLoader(context, placementId))

        val adLoaders = FullScreenVideoManager.adLoaders
        // Clearing first keeps the shared list from growing by one loader with each activity
        // creation.
        adLoaders.clear()
        adLoaders.addAll(rewardVideoLoaders)
        if (adLoaders.isEmpty())
        {
            if (DebugConfig.isDebug) {
                Log.i("VideoAdLog", "WPRewardVideoAdManager preloadAd() adLoaders is Empty,Return!")
            }
            return false
        }

        for (adLoader in adLoaders) {
            if (!adLoader.isLoaded()) {
                adLoader.load(false)
            }
        }
        return false
    }
}
