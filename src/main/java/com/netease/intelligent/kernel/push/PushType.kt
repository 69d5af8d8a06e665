package com.netease.intelligent.kernel.push

/**
 * Message types of the generic push that are not a product's own: a product's pushes use its
 * product id (a positive number) as the type.
 */
enum class PushType(val value: Int) {
    Type_Common(0),
    Type_Env(-1),
    Type_QuickStatus(-2)
}
