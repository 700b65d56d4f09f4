package base.app.core.step

/** Posted (EventBus) when the task list still holds the new user's red packet (task 15): show is true. */
class ShowRedEvent(val show: Boolean)
