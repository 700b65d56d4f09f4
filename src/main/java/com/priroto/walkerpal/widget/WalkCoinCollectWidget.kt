package com.priroto.walkerpal.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import app.walker.core.common.DebugConfig

class WalkCoinCollectWidget : AppWidgetProvider() {

    companion object {

        @JvmField
        val DEFAULT_VALUE = 0

    }

    /**
     * Nothing is drawn here; the widget views come from the UpdateWidgetService timer.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {

        if (DebugConfig.isDebug) {
            Log.i("WalkCoinCollectWidget", "onUpdate")
        }

    }

    override fun onReceive(
        context: Context,
        intent: Intent?
    ) {
        // Every broadcast, including update, enable, delete and disable, reaches this point after
        // super dispatches it. A service start is tried for each but disable, and is skipped while
        // it is running.
        super.onReceive(context, intent)

        if (DebugConfig.isDebug) {
            Log.i("WalkCoinCollectWidget", "onUpdate")
        }

        if (intent?.action != AppWidgetManager.ACTION_APPWIDGET_DISABLED) UpdateWidgetService.start(context)

    }

    // 在Widget创建/用户添加的时候调用， 并且启动初始服务
    override fun onEnabled(context: Context) {

        if (DebugConfig.isDebug) {
            Log.i("WalkCoinCollectWidget", "onUpdate")
        }

        UpdateWidgetService.start(context)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {

        if (DebugConfig.isDebug) {
            Log.i("WalkCoinCollectWidget", "onUpdate")
        }

    }

    /**
     * Called when the last widget instance is removed. With no widget left, UpdateWidgetService
     * does not start itself again.
     */
    override fun onDisabled(context: Context) {

        if (DebugConfig.isDebug) {
            Log.i("WalkCoinCollectWidget", "onUpdate")
        }

        context.stopService(
            Intent(context, UpdateWidgetService::class.java)
        )
    }
    
}
