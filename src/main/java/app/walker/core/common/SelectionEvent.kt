package app.walker.core.common

/** Posted (EventBus) 2 s after a bottom tab is selected: the tab's menu item id. */
class SelectionEvent(val tabId: Int)
