/*
 * Wraps EquipUserManager lookups and edits of the users tied to a piece of equipment as
 * Observables, unwrapping each response through handleItemResponse or handleListResponse.
 * Successful add, update and remove calls publish an Event into one shared processor, which other
 * code observes through flow(). An event is pushed only when the returned Observable is subscribed
 * and emits, so an unsubscribed call publishes nothing.
 */
package com.netease.intelligent.kernel.presenter

import com.netease.intelligent.base.bluetooth.exception.NoResponseException
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.user.UserManager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

object EquipUserPresenter {

    /**
     * toSerialized lets onNext be called from different threads without breaking sequential
     * delivery; PublishProcessor keeps no history, so a subscriber sees only events sent after it
     * subscribes.
     */
    private val mProcessor: FlowableProcessor<Event> = PublishProcessor.create<Event>().toSerialized()

    class Event(val type: Int, val equipUser: EquipUser? = null) {
        companion object {
            val TYPE_ADD_USER = 0
            val TYPE_UPDATE_USER = 1
            val TYPE_REMOVE_USER = 2
        }
    }

    fun flow(): Flowable<Event> = mProcessor.share()

    fun getUserList(equipId: String): Observable<List<EquipUser>> = EquipUserManager
            .getByEquipId(equipId)
            .subscribeOn(Schedulers.io())
            .handleListResponse()
            .map {
                // Each entry whose profile relation is still empty gets it filled by a blocking
                // UserManager.getSync call; the list is changed in place and returned as is.
                for (equipUser in it) {
                    if (equipUser.userProfileRelation.target == null) {
                        equipUser.userProfileRelation.target =
                                UserManager.getSync(equipUser.userProfileId)
                    }
                }
                return@map it
            }
            .onErrorReturn {
                // A missing response yields an empty list; other errors propagate
                if (it is NoResponseException) {
                    return@onErrorReturn emptyList<EquipUser>()
                }
                throw it
            }

    fun getUserById(id: String): Observable<EquipUser> = EquipUserManager
            .get(id)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()

    fun getUserByUserProfileId(equipId: String, userProfileId: String): Observable<EquipUser> =
            EquipUserManager.getByEquipAndUserProfileId(equipId, userProfileId)
                    .subscribeOn(Schedulers.io())
                    .handleItemResponse()

    fun getUserByEquipUserId(equipId: String, equipUserId: String): Observable<EquipUser> =
            EquipUserManager.getByEquipAndEquipUserId(equipId, equipUserId)
                    .subscribeOn(Schedulers.io())
                    .handleItemResponse()

    /**
     * No subscribeOn here, so the add request runs on whatever thread subscribes; the same holds
     * for updateUser.
     */
    fun addEmptyUser(equipId: String, user: UserProfile): Observable<EquipUser> =
            EquipUserManager.add(equipId, user)
                    .handleItemResponse()
                    .doOnNext {
                        mProcessor.onNext(Event(Event.TYPE_ADD_USER, it))
                    }

    fun updateUser(user: EquipUser): Observable<EquipUser> = EquipUserManager.update(user)
            .handleItemResponse()
            .doOnNext {
                mProcessor.onNext(Event(Event.TYPE_UPDATE_USER, it))
            }

    fun remove(id: String): Observable<EquipUser> {
        // The entity is fetched first so that the REMOVE event carries the full EquipUser; if the
        // lookup fails, no removal is attempted.
        return EquipUserManager
                .get(id)
                .subscribeOn(Schedulers.io())
                .handleItemResponse()
                .flatMap {
                    // The map swaps the remove call's result for the fetched entity, so downstream
                    // receives the removed user.
                    EquipUserManager.remove(it.id).handleAnyResponseWithoutMap().map { _ -> it }
                }
                .doOnNext {
                    mProcessor.onNext(Event(Event.TYPE_REMOVE_USER, it))
                }
    }
}
