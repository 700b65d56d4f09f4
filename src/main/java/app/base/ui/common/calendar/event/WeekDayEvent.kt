package app.base.ui.common.calendar.event

import android.widget.TextView
import org.joda.time.DateTime

/**
 * Posted (EventBus, on the drawing thread) for each day cell of a week page as it is drawn, so that
 * the calendar can decorate it: its label and day-number views, its date (at midnight), the page's
 * first date and the selected date.
 */
class WeekDayEvent(
    val label: TextView,
    val text: TextView,
    val date: DateTime,
    val anchorDate: DateTime?,
    val selectedDate: DateTime
)
