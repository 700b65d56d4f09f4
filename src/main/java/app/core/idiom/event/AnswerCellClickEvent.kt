package app.core.idiom.event

/** An answer option was picked: its place among the options and its character. */
class AnswerCellClickEvent(val optionPosition: Int, val fillText: String?)
