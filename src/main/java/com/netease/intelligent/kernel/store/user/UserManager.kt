package com.netease.intelligent.kernel.store.user

import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.event.BaseSyncEvent
import com.netease.intelligent.kernel.store.event.SyncEndEvent
import com.netease.intelligent.kernel.store.event.SyncStartEvent
import com.netease.intelligent.kernel.store.user.local.UserService
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

/**
 * The user profiles. The main profile (USER_TYPE_MAIN) is the signed-in account's: its name, sex
 * and birthday come from the account info on the server.
 */
object UserManager : BaseManager<UserProfile>(UserService), IUserService {

    override fun getByUserType(userType: Int): Observable<ResponseWrapper<ListResponse<UserProfile>>> =
        UserService.getByUserType(userType)

    /**
     * The main profile's name, sex and birthday go to the server as the account info once the
     * local update ends, whatever updateLocal is (SyncManager uploads with false). Its result is
     * not awaited.
     */
    override fun update(item: UserProfile, updateLocal: Boolean): Observable<ResponseWrapper<ItemResponse<UserProfile>>> =
        super.update(item, updateLocal).doFinally {
            if (item.userType == UserProfile.USER_TYPE_MAIN) {
                API.ACTION.updateAccountInfo(item.name, item.gender ?: -1, item.birthday ?: -1).subscribe({}, {})
            }
        }

    /**
     * Emits the main profile, made from the signed-in account when there is none yet.
     */
    fun ensureMainUser(): Observable<ResponseWrapper<ItemResponse<UserProfile>>> =
        getByUserType(UserProfile.USER_TYPE_MAIN).flatMap {
            val main = it.result?.list?.firstOrNull()
            if (!it.isOk() || main != null) {
                Observable.just(ResponseWrapper(it.code, it.errorMsg, ItemResponse(main), it.showType, it.alertInfo))
            } else {
                add(fromAccount(UserProfile().apply { userType = UserProfile.USER_TYPE_MAIN }))
            }
        }

    /**
     * Reads the account info from the server into Auth.user and the main profile. Errors become
     * an empty ResponseWrapper, as in the other managers' syncs.
     */
    fun syncFromCloud(): Observable<ResponseWrapper<ItemResponse<UserProfile>>> {
        EventBus.getDefault().post(SyncStartEvent(BaseSyncEvent.Type.USER))
        return API.ACTION.getAccountInfo().flatMap { rsp ->
            val info = rsp.result
            if (rsp.isOk() && info != null) {
                Auth.user = info
                ensureMainUser().flatMap { main ->
                    main.result?.item?.let { localService.update(fromAccount(it)) } ?: Observable.just(main)
                }
            } else {
                Observable.just(ResponseWrapper(rsp.code, rsp.errorMsg, null, rsp.showType, rsp.alertInfo))
            }
        }.onErrorResumeNext { _: Throwable -> Observable.just(ResponseWrapper()) }
            .doOnNext { EventBus.getDefault().post(SyncEndEvent(BaseSyncEvent.Type.USER)) }
    }

    private fun fromAccount(profile: UserProfile): UserProfile = profile.apply {
        val user = Auth.user
        if (user.nickname.isNotBlank()) name = user.nickname
        if (user.sex == UserProfile.GENDER_GIRL || user.sex == UserProfile.GENDER_BOY) gender = user.sex
        if (user.birthday > 0) birthday = user.birthday
    }
}
