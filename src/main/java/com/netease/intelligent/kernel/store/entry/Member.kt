/*
 * Immutable value holding one member's family link, identity, display details and invite time.
 */
package com.netease.intelligent.kernel.store.entry

data class Member(val familyId: Long, val pid: Long, val uid: String, val name: String, val headPic: String, val inviteTime: Long, val type: Int) {

}
