/*
 * Error callback that forwards each Throwable to the logger's exception function.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.util.L

class MergeRoomErrorHandler(private val logger: L) :
    Function1<Throwable, Unit> by logger::exception
