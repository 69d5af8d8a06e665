/*
 * Maps each network event to a Boolean publisher. The cards are read from the room's adapter when
 * an event arrives, not when the mapper is built. On the permission path, one emitter is shared
 * between the grant callback and LocationPermissionDenied, so either one can signal the result. A
 * missing adapter or data list ends in a single false.
 */
package com.netease.intelligent.host.modules.homeV5.ui.home

import android.content.Context
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.host.modules.homeV5.adapter.CardItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * On network type 1 with a device of type 3 in the list, shows the location tips and
 * requests the location permissions; otherwise emits false.
 */
internal class NetworkChangeMapper(private val room: FragmentRoom) :
    Function<StateListenerService.NetworkEvent, Publisher<out Boolean>> {
    override fun apply(t: StateListenerService.NetworkEvent): Publisher<out Boolean> = if (t.networkType == 1) {
        val list = room.getEquipAdapter()
        list?.data?.let { cardItems ->
            var noneMatch = true
            // The scan stops at the first matching card. An empty list leaves noneMatch true and
            // falls through to false.
            for (cardItem: CardItem in cardItems) { if (cardItem.equip.devType == 3) { noneMatch = false; break } }
            if (!noneMatch) {
                // Nothing is emitted until the tips dialog calls back and the permission request
                // returns. MISSING leaves buffering to downstream operators.
                Flowable.create<Boolean>({ emitter ->
                    PermissionsDialogs.showLocStatusTips(room.activity as Context) {
                        // Runs only inside the tips dialog callback, after the user acts on it,
                        // and casts room.activity to FragmentActivity.
                        PermissionUtil.requestPermission(
                            room.activity as androidx.fragment.app.FragmentActivity?,
                            arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                            ),
                            { emitter.onNext(true) },
                            LocationPermissionDenied(room, emitter)
                        )
                    }
                }, BackpressureStrategy.MISSING)
            } else Flowable.just(false)
        } ?: Flowable.just(false)
    } else {
        // Any other networkType emits one false, so downstream still gets a value.
        Flowable.just(false)
    }
}
