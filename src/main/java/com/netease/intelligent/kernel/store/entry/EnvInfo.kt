/*
 * Carries family and room IDs, room name and status text; only familyId can be reassigned.
 */
package com.netease.intelligent.kernel.store.entry

data class EnvInfo( var familyId: Long = 0,
                    val roomId: Long = 0,
                    val roomName:String= "",
                    val statusText : String = "")
