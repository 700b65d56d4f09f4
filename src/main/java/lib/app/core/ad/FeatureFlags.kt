package lib.app.core.ad

/**
 * The app's ad switches, as a build sets them. Tests may turn one off to reach the branches the code
 * takes without it.
 */
object FeatureFlags {
    /** Ads of every kind, and what plays or shows one: reward videos, the video task 26, ad styles. */
    var adEnabled = true

    /** The double-coin offer after a reward (the doubling plays a reward video). */
    var doubleCoinEnabled = true

    /** A missed morning/evening check-in can be made up by watching a video. */
    var videoRecheck = true
}
