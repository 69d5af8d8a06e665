/*
 * Handles the server reply to a room split request. A -103 reply sets the timeout state, with one
 * more room expected than now, and passes through unchanged; MergeRoomPushConsumer checks that
 * count against the next map push. Other replies go through handleAnyResponse and are handled on
 * the main thread. On success, split mode exits, a success toast shows and the reply is
 * re-emitted. On failure, the drawn split line and points are cleared, a too-small-room warning
 * shows and nothing is emitted.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperMapEditResponse
import com.netease.intelligent.sweeper.modules.widget.EventToast
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

class SplitRoomResponseHandler(private val activity: MapEditActivity) :
    Function<ResponseWrapper<SweeperMapEditResponse>, ObservableSource<out Any>> {

    override fun apply(map: ResponseWrapper<SweeperMapEditResponse>): ObservableSource<out Any> {
        return if (map.code == -103) {
            // 地图保存超时，发长链等待
            activity.mHandleMapTimeout = true
            // Splitting one room gives two, e.g. 3 rooms expect 4; the value is null when no room
            // data is loaded.
            activity.mExpectRoomCount = activity.mMapController.getRoom()?.roomCount?.plus(1)
            Observable.just(map)
        } else {
            // 处理地图编辑响应
            Observable.just(map)
                .handleAnyResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    if (it.rscode == SweeperMapEditResponse.SUCCESS) {
                        activity.exitSplitRoom(true)
                        activity.mEventToast.show(
                            EventToast.Type.Success,
                            activity.getString(R.string.sweeper_map_edit_save_success)
                        )
                        Observable.just(it)
                    } else {
                        activity.mMapController.clearSplitLine()
                        activity.mRoomSplitPointList.clear()
                        activity.mEventToast.show(
                            EventToast.Type.Warn,
                            activity.getString(R.string.sweeper_map_edit_event_room_split_too_small)
                        )
                        Observable.empty<Any>()
                    }
                }
        }
    }
}
