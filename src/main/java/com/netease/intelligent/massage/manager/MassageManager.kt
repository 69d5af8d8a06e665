/*
 * A process-wide singleton that tracks which equipment is in focus and builds the matching
 * MassageWorker for it. Focus changes made through focusEquip emit a TYPE_FOLLOW_EQUIP event on a
 * serialized publish processor. Version numbers are cached in memory, keyed by the focused
 * equipment's id. Product configuration is fetched separately and mapped into
 * MassageProductConfig.
 */
package com.netease.intelligent.massage.manager

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.presenter.EquipFocus
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.massage.config.MassageConfig
import com.netease.intelligent.massage.model.MassageProductConfig
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

object MassageManager {

    private val mEquipFollower = EquipFocus()
    /**
     * toSerialized orders concurrent onNext calls, such as focusEquip running on the io thread
     * from focusEquipById.
     */
    private val mProcessor: FlowableProcessor<Event> = PublishProcessor.create<Event>()
            .toSerialized()

    /**
     * The map is keyed by equipment id, so saved versions survive focus switches and clear.
     */
    private val mVersionMap = HashMap<String, Int>()

    /**
     * This is a snapshot: it emits the current focus once, or completes empty when nothing is in
     * focus.
     */
    fun getFocusEquip(): Flowable<Equip> =
        if (mEquipFollower.isInFocus()) {
            Flowable.just(mEquipFollower.focusEquip!!)
        } else {
            Flowable.empty()
        }

    fun focusEquipById(equipId: String?): Observable<Equip> {
        return if (equipId != null) {
            // The lookup is subscribed on the io scheduler, and every equipment it emits becomes
            // the focus.
            EquipPresenter.get(MassageConfig.productId).getEquip(equipId)
                    .subscribeOn(Schedulers.io())
                    .doOnNext { focusEquip(it) }
        } else {
            Observable.empty()
        }
    }

    fun focusEquip(equip: Equip?) {
        // The comparison uses equals, so refocusing an equal equipment emits no event.
        if (equip != mEquipFollower.focusEquip) {
            mEquipFollower.focus(equip)
            mProcessor.onNext(Event(Event.TYPE_FOLLOW_EQUIP))
        }
    }

    fun getWorker(activity: BaseActivity): MassageWorker? {
        val focusEquip = mEquipFollower.focusEquip
        // Product 7 gets MassageCarryWorker and product 8 gets MassageHeatWorker; any other
        // product, or no focus, yields null.
        return when (focusEquip?.productId) {
            7 -> MassageCarryWorker(activity, focusEquip!!)
            8 -> MassageHeatWorker(activity, focusEquip!!)
            else -> null
        }
    }

    fun saveVersion(version: Int) {
        // Does nothing when no equipment is in focus.
        mEquipFollower.focusEquip?.let {
            mVersionMap[it.id] = version
        }
    }

    fun loadVersion(): Int? {
        // Returns null when nothing is in focus or no version has been saved for that id.
        return mEquipFollower.focusEquip?.id?.let {
            mVersionMap[it]
        }
    }

    fun getProductConfig(): Observable<MassageProductConfig> {
        return ProductPresenter.getProductConfigById(MassageConfig.productId)
                .map {
                    MassageProductConfig.fromMap(it)
                }
    }

    fun clear() {
        // Resets the focus directly, so unlike focusEquip(null) it emits no TYPE_FOLLOW_EQUIP
        // event.
        mEquipFollower.focus(null)
    }

    class Event(val type: Int) {
        companion object {
            val TYPE_FOLLOW_EQUIP = 0
        }
    }
}
