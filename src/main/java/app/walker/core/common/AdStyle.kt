/*
 * current() always returns INTERSTITIAL, so callers reading its ordinal always get 0; the other
 * styles are never produced here.
 */
package app.walker.core.common

/**
 * Stand-in for the ad network's choice of how an interstitial shows (the ad networks can't be reached
 * here): always the plain interstitial. Callers read the ordinals.
 */
object AdStyle {
    enum class Style { INTERSTITIAL, NATIVE_GRAY, NATIVE_BLUE, NATIVE_GREY_ROUND, FULL_SCREEN_VIDEO }

    fun current(): Style = Style.INTERSTITIAL
}
