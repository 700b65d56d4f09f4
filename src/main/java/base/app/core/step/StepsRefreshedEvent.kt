package base.app.core.step

/** Posted (EventBus, main thread) when the step service reports a new count for today. */
class StepsRefreshedEvent
