package app.core.idiom

/** One square of the level's board as the server gave it. */
data class CellData(val canSelect: Boolean, val show: Boolean, val text: String)
