package app.core.idiom.event

/** A group of the board was filled right; position is the cell filled last. */
class FillSucceedEvent(val position: Int)
