/*
 * Read each time from the device clock and time zone: hour 11 gives 1, and hour 12 gives 2.
 */
package app.walk.pal.base

import java.util.Calendar

/** The morning/evening check-in the clock points at: 1 the morning (before noon), 2 the evening. */
object CheckInPeriod {
    val current: Int
        get() = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12) 1 else 2
}
