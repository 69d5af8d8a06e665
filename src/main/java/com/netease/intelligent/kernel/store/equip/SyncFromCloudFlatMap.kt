/*
 * Runs as a flatMap step once the server's list of changed measurements arrives. On a successful
 * answer, each returned record is stored over any local copy with the same id, and the latest
 * timestamp is saved as the next request's start. The end-of-sync event is posted whether or not
 * the answer was ok, and the answer passes on unchanged.
 */
package com.netease.intelligent.kernel.store.equip

import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.equip.local.EquipDataService
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

/**
 * Stores the measurements the server changed since time: each keeps the local key of the copy
 * it replaces and is linked to its equipment user. The newest time seen becomes the next sync's
 * start.
 */
class SyncFromCloudFlatMap(private val time: Long) :
    Function<ResponseWrapper<ListResponse<EquipData>>, ObservableSource<ResponseWrapper<ListResponse<EquipData>>>> {

    override fun apply(rsp: ResponseWrapper<ListResponse<EquipData>>): ObservableSource<ResponseWrapper<ListResponse<EquipData>>> {
        if (rsp.isOk()) {
            // Starts at the request's time so that an empty list keeps the saved start; for
            // example, time 100 with one record created at 90 and updated at 150 ends at 150.
            var last = time
            rsp.result?.list?.forEach { cloud ->
                EquipDataService.getSync(cloud.id)?.let { cloud.primaryId = it.primaryId }
                // Marked as synced so that the upload pass does not send it back to the server.
                cloud.sync = true
                cloud.equipUserRelation.target = EquipUserManager.getSync(cloud.equipUserId)
                EquipDataService.addSync(cloud)
                last = maxOf(last, cloud.createTime, cloud.updateTime)
            }
            SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext)
                .setLong("LAST_EQUIP_DATA_SYNC_TIME", last)
        }
        EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.EQUIP_DATA))
        return Observable.just(rsp)
    }
}
