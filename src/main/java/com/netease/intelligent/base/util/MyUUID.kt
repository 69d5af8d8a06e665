/*
 * Returns a new random version-4 UUID string on every call.
 */
package com.netease.intelligent.base.util

import java.util.UUID

object MyUUID {

    fun get(): String = UUID.randomUUID().toString()
}
