package app.core.idiom.event

/** A group of the board was filled wrong; position is the cell filled last. */
class FillErrorEvent(val position: Int)
