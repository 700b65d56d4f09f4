package app.core.idiom.event

/** A board cell took the focus; optionPosition is the option it gave back, -1 for none. */
class IdiomCellClickEvent(val clickCellPosition: Int, val optionPosition: Int)
