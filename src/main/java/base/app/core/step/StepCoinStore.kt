/*
 * Keeps the daily step records current from the bound step service and answers step and coin
 * questions from them. start binds the service; once it is connected, a main-thread runnable polls
 * it every 3 s. On a changed count it stores the count through WalkerManager, posts
 * StepsRefreshedEvent and refreshes the step notification if enabled. Readers use only the stored
 * records, so they return the last stored count even while the service is unbound.
 */
package base.app.core.step

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.format.DateUtils
import com.priroto.walkerpal.WPApplication
import com.tencent.mmkv.MMKV
import com.today.step.lib.ISportStepInterface
import com.today.step.lib.TodayStepService
import com.zenvevo.walkerpal.common.WalkerManager
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import walk.app.core.notification.NotificationHolder

/**
 * Today's steps, the coins they are worth and the steps of each day. The app binds the step service
 * (TodayStep) and reads it every 3 s; each new count goes into the daily records (WalkerManager, in
 * MMKV), which every reader reads, on any thread.
 */
object StepCoinStore {
    private const val READ_INTERVAL = 3 * DateUtils.SECOND_IN_MILLIS

    private val handler = Handler(Looper.getMainLooper())
    private var stepService: ISportStepInterface? = null
    /**
     * -1 means no count has been read yet, so the first read is always stored, even a count of 0.
     */
    private var lastSteps = -1

    private val reader = object : Runnable {
        override fun run() {
            // With no service connected, the runnable returns without rescheduling itself. Polling
            // stops until the next connection runs it again.
            val steps = stepService?.currentTimeSportStep ?: return
            if (steps != lastSteps) {
                lastSteps = steps
                WalkerManager.storeStep(steps)
                EventBus.getDefault().post(StepsRefreshedEvent())
                if (NotificationHolder.isEnabled()) {
                    NotificationHolder.enable(WPApplication.context, steps)
                }
            }
            handler.postDelayed(this, READ_INTERVAL)
        }
    }

    /** Binds the step service; the first count is read as soon as it is connected. */
    fun start(context: Context) {
        // Resetting lastSteps makes the first count after a new start get stored and posted even
        // if it is unchanged.
        lastSteps = -1
        context.bindService(Intent(context, TodayStepService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder?) {
                stepService = ISportStepInterface.Stub.asInterface(service)
                // Removing any pending run first keeps a reconnect from leaving two polling loops.
                handler.removeCallbacks(reader)
                reader.run()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                stepService = null
            }
        }, Context.BIND_AUTO_CREATE)
    }

    private fun day(time: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))

    fun todaySteps(): Int = getDailyRecords()[day(System.currentTimeMillis())] ?: 0

    /** Today's steps not yet exchanged for coins (HomeFragment stores the steps of each exchange). */
    fun exchangeableSteps(): Int {
        val kv = MMKV.mmkvWithID("WalkerPalInterProcessKV", MMKV.MULTI_PROCESS_MODE)
        // Exchanged steps count only if the last exchange happened today. For example, 5000 steps
        // today with 3000 exchanged today gives 2000; with that exchange made yesterday it gives
        // 5000.
        val exchanged = if (day(kv.getLong("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_TIME", 0)) == day(System.currentTimeMillis())) {
            kv.getInt("MMKV_INTER_PROCESS_TODAY_LAST_GET_COINS_STEPS", 0)
        } else 0
        return (todaySteps() - exchanged).coerceAtLeast(0)
    }

    /** The coins today's steps are worth: one for every 10 steps, as the step exchange counts them. */
    fun coins(): Int = todaySteps() / 10

    /** Steps by day ("yyyy-MM-dd"). */
    fun getDailyRecords(): Map<String, Int> = WalkerManager.getAllStep()
}
