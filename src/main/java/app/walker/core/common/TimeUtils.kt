/*
 * Derives today's reminder times at a whole hour in the device's default zone.
 */
package app.walker.core.common

import java.util.Calendar

/** The times of the app's daily calendar reminders, today. */
object TimeUtils {
    /** 08:00: the day's check-in. */
    fun signReminderTime(): Long = todayAt(8)

    /** 21:00: the day's step coins, before they expire at midnight. */
    fun stepReminderTime(): Long = todayAt(21)

    /**
     * A time already past still gives today, e.g. a call at 22:00 still returns today's 21:00.
     */
    private fun todayAt(hour: Int): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
