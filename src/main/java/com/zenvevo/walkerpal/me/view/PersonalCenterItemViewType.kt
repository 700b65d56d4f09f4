package com.zenvevo.walkerpal.me.view

/**
 * Row kinds whose ordinals serve as PersonalCenterAdapter's view-type integers.
 */
enum class PersonalCenterItemViewType {
    CUSTOM, BUTTON
}
