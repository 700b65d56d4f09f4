/*
 * Enum whose order must stay fixed, since callers use the ordinals; current() always answers
 * EXPRESS, ordinal 0.
 */
package app.walk.pal.base

/**
 * Stand-in for the ad network's choice of the coin alert's ad (the ad networks can't be reached here):
 * always the plain alert with an express ad. Callers read the ordinals: 1 and 2 are the native-ad
 * alert's ad-first and full-screen layouts.
 */
enum class NativeAdStyle {
    EXPRESS, NATIVE_AD_FIRST, NATIVE_FULLSCREEN;

    companion object {
        fun current(): NativeAdStyle = EXPRESS
    }
}
