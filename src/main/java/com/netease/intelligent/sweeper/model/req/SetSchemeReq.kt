/*
 * Carries the equipment id, map id and clean scheme id together as one immutable request value.
 */
package com.netease.intelligent.sweeper.model.req

data class SetSchemeReq(
    val equipId:String,
    val mapId:Long,
    val cleanSchemeId:Long
)
