/*
 * Holds the string keys that name the sweeper guide animations, shared as constants.
 */
package com.netease.intelligent.sweeper.config

/**
 * Each value is a const val, so every use is inlined into its caller at compile time.
 */
object SweeperAnimationConfig {
    const val ANIMATION_BIND_GUIDE = "sweeper_bind_guide"
    const val ANIMATION_MAP_EDIT_GUIDE_SPLIT = "sweeper_map_edit_guide_split"
    const val ANIMATION_HOME_GUIDE_SIDE_CLEAN = "sweeper_home_guide_side_clean"
    const val ANIMATION_HOME_GUIDE_AUTO_MOP = "sweeper_home_guide_auto_mop"
    const val ANIMATION_HOME_GUIDE_AUTO_CLEAN = "sweeper_home_guide_auto_clean"
    const val ANIMATION_HOME_GUIDE_PATROL = "sweeper_home_guide_patrol"
}
