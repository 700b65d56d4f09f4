/*
 * Tells the morning make-up video apart from the evening one.
 */
package com.priroto.walkerpal.modules.morningevening

/** Which check-in a make-up video is for. */
enum class RewardType {
    MORNING,
    EVENING
}
