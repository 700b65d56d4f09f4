package base.app.main.home.model

/**
 * An entry of the earn-coin tab's hotspot row: the feature's type code, its animated icon
 * (an animation-list drawable), its label and its priority in the row (from remote config).
 */
data class HotspotItem(val type: Int, val iconRes: Int, var text: String, val priority: Int)
