package app.walker.core.common.event.game

/** Posted (EventBus) when the idiom game's tab is selected. */
class ChengyuEvent
