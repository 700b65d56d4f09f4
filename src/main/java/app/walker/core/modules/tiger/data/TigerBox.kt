package app.walker.core.modules.tiger.data

/**
 * A reward box: its id, the count (draws or check-in days) that unlocks it, its coins, and its status
 * (1 reached and not opened, 2 opened, 3 not reached).
 */
data class TigerBox(val id: Int, val number: Int, val coin: Int, val status: Int)
