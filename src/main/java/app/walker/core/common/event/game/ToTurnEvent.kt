package app.walker.core.common.event.game

/** Asks the main screen (EventBus) to switch to the tiger machine's tab. */
class ToTurnEvent
