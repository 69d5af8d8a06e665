/*
 * Sends a merge request for the activity's map and turns the reply into a stream. A -103 reply
 * first sets the timeout state that MergeRoomPushConsumer reads, then passes through unchanged.
 * Any other reply goes through handleAnyResponse, and on the main thread shows a success or
 * warning toast. Success re-emits the response and failure emits nothing. Subscribers therefore
 * get an item only on success or on timeout.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.SweeperMapEditResponse
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.EventToast
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class MergeRoomMapsFunction(private val activity: MapEditActivity) :
    Function<MemoryMaps, ObservableSource<out Any>> {

    override fun apply(t: MemoryMaps): ObservableSource<out Any> {
        // Needs at least two selected ids, or subList throws; any selections past the second are
        // ignored.
        val selectedRoomIdList = activity.mSelectedRoomIdList.subList(0, 2)
        return SweeperManager.get()
            .mergeRoom(activity.mMapId, selectedRoomIdList)
            .flatMap<Any> {
                if (it.code == -103) {
                    // 地图保存超时，发长链等待
                    activity.mHandleMapTimeout = true
                    // Merging two rooms leaves one fewer, e.g. 5 rooms expect 4; the value is null
                    // when no room data is loaded.
                    activity.mExpectRoomCount = activity.mMapController.getRoom()?.roomCount?.minus(1)
                    Observable.just(it)
                } else {
                    // 处理地图编辑响应
                    Observable.just(it)
                        .handleAnyResponse()
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap {
                            if (it.rscode == SweeperMapEditResponse.SUCCESS) {
                                activity.mEventToast.show(
                                    EventToast.Type.Success,
                                    activity.getString(R.string.sweeper_map_edit_save_success)
                                )
                                Observable.just(it)
                            } else {
                                activity.mEventToast.show(
                                    EventToast.Type.Warn,
                                    activity.getString(R.string.sweeper_map_edit_save_fail)
                                )
                                Observable.empty<Any>()
                            }
                        }
                }
            }
    }
}
