/*
 * Error callback delegating every Throwable to the logger's exception function.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.util.L

class SetRoomNameErrorHandler(private val logger: L) : (Throwable) -> Unit by logger::exception
