/*
 * Throws MapLoadException for a pushed map whose URL is null or empty, so a stream using this
 * consumer fails rather than passing that map on.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Consumer

internal object MapUrlCheckConsumer : Consumer<SweeperPushMap> {
    override fun accept(map: SweeperPushMap) {
        if (map.mapUrl.isNullOrEmpty()) {
            throw MapEditActivity.MapLoadException()
        }
    }
}
