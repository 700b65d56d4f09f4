package app.walker.core.calendar

/**
 * A repeating calendar reminder: the event's title, its first start and the end of its repetition (ms),
 * how many minutes before each start it alerts, and its repeat rule, whose UNTIL= the end completes.
 */
data class ReminderInfo(
    val title: String,
    val startTime: Long,
    val endTime: Long,
    val advanceMinutes: Int,
    val rrule: String = "FREQ=DAILY;INTERVAL=1;UNTIL="
)
