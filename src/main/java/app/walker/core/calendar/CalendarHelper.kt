/*
 * Writes a repeating event with an alert into the device calendar through CalendarContract.
 * addReminder checks both calendar permissions and gets the app's local calendar from calendarId,
 * which creates it on first use. It then inserts the event, with a UTC UNTIL stamp appended to its
 * rule, and a reminder row for the new event id; each failure becomes a return code.
 */
package app.walker.core.calendar

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.CalendarContract
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Adds the app's reminders to the device calendar, in a local calendar account of the app's own. */
object CalendarHelper {
    /**
     * Serves as the calendar's name, account, display name and owner, and as the key that
     * calendarId looks it up by.
     */
    private const val ACCOUNT_NAME = "走路赚钱花"
    /**
     * Ten minutes per occurrence; a repeating event takes a duration instead of an end time.
     */
    private const val EVENT_DURATION = "PT10M"

    /** Adds the event and its alert: 0 when added, -1 when the calendar refused it, -2 without the permission. */
    fun addReminder(context: Context, info: ReminderInfo): Int {
        // Both are required, since calendarId reads the calendar before it may insert one.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
        ) {
            return -2
        }
        return try {
            val calendarId = calendarId(context) ?: return -1
            // UNTIL needs a UTC stamp ending in Z; e.g. an end at 08:00 local time in a UTC+8 zone
            // is written as T000000Z.
            val until = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(info.endTime)
            val event = ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, info.title)
                put(CalendarContract.Events.DTSTART, info.startTime)
                put(CalendarContract.Events.DURATION, EVENT_DURATION)
                // This is plain concatenation, so the rule must end with UNTIL= for the stamp to
                // land there.
                put(CalendarContract.Events.RRULE, info.rrule + until)
                put(CalendarContract.Events.HAS_ALARM, 1)
                put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            }
            // A null URI means the provider rejected the event.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return -1
            val reminder = ContentValues().apply {
                put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri))
                put(CalendarContract.Reminders.MINUTES, info.advanceMinutes)
                put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            }
            // A failed reminder insert returns -1 even though the event row already exists.
            if (context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) -1 else 0
        } catch (e: Exception) {
            -1
        }
    }

    /** The app's calendar, added as a local account the first time. */
    private fun calendarId(context: Context): Long? {
        // The first calendar with the account name wins; use closes the cursor even on the early
        // return.
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ?", arrayOf(ACCOUNT_NAME), null
        )?.use { if (it.moveToFirst()) return it.getLong(0) }
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.rgb(255, 138, 0))
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // Calendar rows can only be inserted as a sync adapter, so the account name and type are
        // repeated as URI parameters.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // Null when the insert is refused, which addReminder turns into -1.
        return context.contentResolver.insert(uri, calendar)?.let { ContentUris.parseId(it) }
    }
}
