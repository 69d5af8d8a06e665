/*
 * Mapping step that takes mapUrl from a SweeperPushMap; a null mapUrl throws, which ends the
 * stream with an error.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.sweeper.model.SweeperPushMap

import io.reactivex.functions.Function

object MapUrlExtractor : Function<SweeperPushMap, String> {

    @Throws(Exception::class)
    override fun apply(t: SweeperPushMap): String = t.mapUrl!!

}
