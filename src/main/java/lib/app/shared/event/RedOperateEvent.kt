package lib.app.shared.event

/** A red packet was opened (or passed over). */
class RedOperateEvent(val isOpened: Boolean)
