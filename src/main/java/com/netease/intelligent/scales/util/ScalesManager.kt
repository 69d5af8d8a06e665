/*
 * Holds the state of one scales product: the Bluetooth client and its cached services, the focused
 * equipment, the connection and sync flags and the current user, and publishes each change as an
 * Event on one shared stream. setClient must run before getService can create anything. The
 * focused equipment's id scopes the stored last-user key, and its lastEndTime decides isReady.
 * setIsConnected writes a start or end time to the focused equipment and emits its event only
 * after that update succeeds.
 */
package com.netease.intelligent.scales.util

import android.annotation.SuppressLint
import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.bluetooth.service.BleService
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.presenter.EquipFocus
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.netease.intelligent.scales.config.ScalesConfig
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.Date
import java.util.WeakHashMap
import kotlin.reflect.KClass

object ScalesManager {

    /**
     * equipUser is only filled for TYPE_CHANGE_CURRENT_USER events that come from setCurrentUser;
     * removeCurrentUser sends that type with null.
     */
    class Event(val type: Int, val equipUser: EquipUser? = null) {
        companion object {
            val TYPE_CONNECT = 0
            val TYPE_DISCONNECT = 1
            val TYPE_SYNC_SUCCESS = 2
            val TYPE_CHANGE_CURRENT_USER = 3
        }
    }

    private val mEquipPresenter = EquipPresenter.get(ScalesConfig.productId)
    private val mEquipFocus = EquipFocus()
    /**
     * Keys are held weakly, so a cached service can drop out and be recreated on the next
     * getService call.
     */
    private val mServiceMap = WeakHashMap<KClass<out BleService>, BleService>()


    /**
     * Serialized because onNext is called both from io scheduler threads and from the caller's
     * thread; as a publish processor it gives late subscribers no earlier events.
     */
    private val mProcessor: FlowableProcessor<Event> =
            PublishProcessor.create<Event>().toSerialized()
    private var currentUser: EquipUser? = null

    private var mClient: BleClient? = null
    private var mIsConnected = false
    private var mIsReady = false

    fun flow(): Flowable<Event> {
        return mProcessor.share()
    }

    fun getFocusEquip(): Observable<Equip> {
        L.debug("focusss", "get focus")
        if (mEquipFocus.isInFocus()) {
            L.debug("focusss", "in focus")
            return Observable.just(mEquipFocus.focusEquip)
        }

        L.debug("focusss", "out focus")
        // With no current family the lookup uses family id 0L, and whatever equipment comes back
        // becomes the focus.
        return mEquipPresenter.getFirstEquip(FamilyManager.currentFamily.value?.id ?: 0L)
                .doOnNext { mEquipFocus.focus(it) }

    }

    fun isConnected(): Boolean {
        return mIsConnected
    }


    /**
     * Unless already flagged, ready means every user of the focused equipment, and that user's
     * profile, was created and updated before the last disconnect time. Example: lastEndTime 1000
     * and a user updateTime of 1200 gives false; a null lastEndTime becomes 0, so every user
     * fails. If focus is lost, the user stream is empty and all() yields true.
     */
    fun isReady(): Single<Boolean> {
        if (mIsReady) {
            return Single.just(true)
        }

        return getFocusEquip()
                .flatMap { EquipUserPresenter.getUserList(it.id) }
                .subscribeOn(Schedulers.io())
                .flatMap { if (mEquipFocus.isInFocus()) Observable.fromIterable(it) else Observable.empty<EquipUser>() }
                .all {
                    val endTime = mEquipFocus.focusEquip!!.lastEndTime ?: 0L
                    val userProfile = it.userProfileRelation.target
                    it.createTime < endTime &&
                            it.updateTime < endTime &&
                            userProfile != null &&
                            userProfile.createTime < endTime &&
                            userProfile.updateTime < endTime
                }


    }

    /**
     * Without a client nothing is created or cached and null is returned.
     */
    fun <T : BleService> getService(serviceClass: KClass<T>): T? {
        var service = mServiceMap[serviceClass]
        if (service == null) {
            service = mClient?.create(serviceClass)
            if (service != null) {
                mServiceMap[serviceClass] = service
            }
        }

        return service as T?
    }

    /**
     * 设置蓝牙客户端
     */
    fun setClient(client: BleClient) {
        mClient = client
    }

    /**
     * 设置蓝牙是否连接成功
     */
    fun setIsConnected(isConnected: Boolean) {
        // A disconnect clears readiness, so setIsReady must be called again after the next sync.
        mIsConnected = isConnected

        if (!isConnected) {
            mIsReady = false
        }

        // The end time written here is the cutoff that isReady compares user times against.
        val equipObservable = if (mEquipFocus.focusEquip != null) {
            val equip = mEquipFocus.focusEquip!!
            if (isConnected) {
                equip.lastStartTime = Date().time
            } else {
                equip.lastEndTime = Date().time
            }

            EquipManager.update(equip)

        } else {
            Observable.just(true)
        }

        // On an update error the stack trace is printed and no connect or disconnect event is
        // sent.
        equipObservable.subscribeOn(Schedulers.io())
                .subscribe(
                        {
                            mProcessor.onNext(Event(if (isConnected) Event.TYPE_CONNECT else Event.TYPE_DISCONNECT))
                        },
                        {
                            it.printStackTrace()
                        }
                )
    }

    /**
     * 设置同步已完成
     */
    fun setIsReady() {
        mIsReady = true
        mProcessor.onNext(Event(Event.TYPE_SYNC_SUCCESS))
    }

    /**
     * 获取当前用户
     */
    fun getCurrentUser(): Observable<EquipUser> {
        return if (currentUser != null) {
            Observable.just(currentUser!!)
        } else {
            // The stored id is read under the key for whichever equipment is focused at
            // subscription time, and the loaded user is cached.
            Observable.just(SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE))
                    .subscribeOn(Schedulers.io())
                    .map { it.getString(getLastUserId()) }
                    .flatMap { EquipUserPresenter.getUserById(it) }
                    .doOnNext { currentUser = it}
        }
    }

    /**
     * 设置当前用户
     */
    @SuppressLint("CheckResult")
    fun setCurrentUser(user: EquipUser?) {
        // Setting the same user again, including null twice, writes nothing and sends no event.
        if (currentUser == user) {
            return
        }

        currentUser = user
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    if (user == null) {
                        SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE).remove(getLastUserId())
                    } else {
                        SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE).setString(getLastUserId(), user.id)
                    }
                }
                .subscribe({ mProcessor.onNext(Event(Event.TYPE_CHANGE_CURRENT_USER, user)) }, {})
    }

    /**
     * 移除当前用户
     */
    fun removeCurrentUser() {
        // Unlike setCurrentUser, this clears the preference and emits on the caller's thread.
        currentUser = null
        SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE).remove(getLastUserId())
        mProcessor.onNext(Event(Event.TYPE_CHANGE_CURRENT_USER))
    }

    /**
     * [ScalesManager]对象会将当前设备作为锁定焦点，然后提供[getFocusEquip]
     */
    fun focus(equipId: String) {
        // An id that isn't found leaves the current focus unchanged.
        EquipManager.getSync(equipId)?.let {
            mEquipFocus.focus(it)
        }
    }

    /**
     * The client and the connection and ready flags are kept.
     */
    fun clear() {
        mServiceMap.clear()
        mEquipFocus.focus(null)
        currentUser = null
    }

    /**
     * 获得最后的用户id
     */
    internal fun getLastUserId(): String {
        // Equipment id "abc" gives "LAST_USER_IDabc"; with no focus the key is plain
        // "LAST_USER_ID".
        return "LAST_USER_ID" + (mEquipFocus.focusEquip?.id ?: "")
    }

}
