/*
 * Wraps UserManager's user queries and changes in Observables that subscribe on the io scheduler
 * and pass through the shared response handlers. Adds, updates and removals also push an Event
 * holding the resulting profile into one processor, and flow() exposes that processor so listeners
 * can react to user changes. Each event fires only when the returned Observable is subscribed and
 * emits an item.
 */
package com.netease.intelligent.kernel.presenter

import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.user.UserManager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

object UserPresenter {
    /**
     * type is one of the TYPE_ constants below; the three changing methods always set userProfile
     * to the profile their chain emits.
     */
    class Event(val type: Int, val userProfile: UserProfile? = null) {
        companion object {
            val TYPE_ADD_USER = 0
            val TYPE_UPDATE_USER = 1
            val TYPE_REMOVE_USER = 2
        }
    }

    /**
     * A PublishProcessor gives subscribers only events sent after they join; toSerialized allows
     * doOnNext callbacks on different io threads to call onNext concurrently.
     */
    private val mProcessor: FlowableProcessor<Event> = PublishProcessor.create<Event>().toSerialized()

    /**
     * share() multicasts the processor to all current subscribers through one upstream
     * subscription.
     */
    fun flow(): Flowable<Event> = mProcessor.share()

    fun getByUserType(userType: Int): Observable<List<UserProfile>> {
        return UserManager.getByUserType(userType)
            .subscribeOn(Schedulers.io())
            .handleListResponse()
    }

    fun getUser(id: String): Observable<UserProfile> {
        return UserManager.get(id)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
    }

    /**
     * The event carries the profile from the handled response, not the argument, and is sent only
     * if that response yields an item.
     */
    fun addUser(user: UserProfile): Observable<UserProfile> {
        return UserManager.add(user)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
            .doOnNext { mProcessor.onNext(Event(Event.TYPE_ADD_USER, it)) }
    }

    fun updateUser(user: UserProfile): Observable<UserProfile> {
        return UserManager.update(user)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
            .doOnNext { mProcessor.onNext(Event(Event.TYPE_UPDATE_USER, it)) }
    }

    /**
     * If loading the user fails or yields no item, remove is never called and no event is sent.
     */
    fun removeUser(id: String): Observable<UserProfile> {
        // Load the user first so the removal event carries the full profile
        return UserManager.get(id)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
            .flatMap { user ->
                UserManager.remove(user.id)
                    .handleAnyResponseWithoutMap()
                    .map {
                        // The removal response is dropped, and the profile loaded earlier is
                        // passed on to the caller.
                        user
                    }
            }
            .doOnNext { mProcessor.onNext(Event(Event.TYPE_REMOVE_USER, it)) }
    }
}
