package com.netease.intelligent.host.modules.homeV5.ui.home

import io.reactivex.FlowableEmitter

/**
 * The location permission was refused on a network change: the room goes on without it (false).
 */
internal class LocationPermissionDenied(
    private val room: FragmentRoom,
    private val emitter: FlowableEmitter<Boolean>
) : () -> Unit {
    override fun invoke() {
        emitter.onNext(false)
    }
}
