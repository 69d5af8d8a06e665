/*
 * Kinds of guide bubble; each selects GuidePopup's text, alignment and arrow side.
 */
package com.netease.intelligent.host.modules.homeV5.widget

enum class GuideType {
    AddDevice,
    ManualScene,
    AutoScene
}
