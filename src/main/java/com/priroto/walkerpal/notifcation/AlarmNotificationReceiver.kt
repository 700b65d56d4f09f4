/*
 * Handles an alarm broadcast by posting a fixed-text notification that opens SplashActivity,
 * unless NotificationHolder reports that normal notifications are disabled. Before posting, it
 * writes the send time to a multi-process MMKV store that other processes can read. After posting,
 * it logs an analytics event.
 */
package com.priroto.walkerpal.notifcation

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.walker.core.common.DebugConfig
import walk.app.core.notification.NotificationHolder
import com.priroto.walkerpal.SplashActivity
import com.welsatro.ad.R
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class AlarmNotificationReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null context ends the call silently, so nothing is recorded or posted.
        context?.also {

            // This return leaves onReceive before the timestamp write, so a disabled setting
            // leaves the stored send time unchanged.
            if (!NotificationHolder.normalNotification.isEnabled()) {
                return
            }

            // 记录发送时间
            MMKV.mmkvWithID(
                "WalkerPalInterProcessKV",
                MMKV.MULTI_PROCESS_MODE
            ).encode(
                "MMKV_INTER_PROCESS_LAST_SEND_NORMAL_NOTIFICATION_TIME",
                System.currentTimeMillis()
            )

            val contentView = RemoteViews(
                context.packageName,
                2131427550
            ).apply {

                setTextViewText(R.id.title, "")
                setTextViewText(R.id.name, "今日步数金币已到账")
                setTextViewText(R.id.desc, "睡前记得领取哦，过期作废！")
            }

            val pendingIntent: PendingIntent

            run {
                // SINGLE_TOP with CLEAR_TOP reuses a SplashActivity already at the top instead of
                // stacking another one. NEW_TASK is needed because a receiver context has no task
                // of its own.
                val clickIntent = Intent(context, SplashActivity::class.java)
                    .addFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    )

                // Adds a boolean extra that the launched activity can read.
                clickIntent.putExtra(
                    "EXTRA_ALARM_NOTIFICATION_CLICKED",
                    true
                )

                // A fixed request code with FLAG_UPDATE_CURRENT makes repeated alarms reuse one
                // PendingIntent and replace its extras. Android 12 and above require a mutability
                // flag such as FLAG_IMMUTABLE.
                pendingIntent =
                    PendingIntent.getActivity(context,
                        1001,
                        clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

            val builder = NotificationCompat.Builder(
                context,
                "NOTIFICATION_CHANNEL_ID_NORMAL_1000"
            )

            builder
                .setCustomContentView(contentView)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setTicker(context.getString(R.string.app_name))
                .setSmallIcon(2131166017)
                .setContentIntent(pendingIntent)

            // The notification id 1001 is fixed, so each alarm replaces the previous notification
            // instead of adding another.
            NotificationHolder.notificationManager.notify(1001,
                builder.build()
            )

            if (DebugConfig.isDebug) {
                Log.d("WalkerPalNotificationManager", "sendAlarmNotification")
            }

            // 统计
            MobclickAgent.onEvent(
                context,
                "AlarmNotification",
                "Sent"
            )
        }



    }


}
