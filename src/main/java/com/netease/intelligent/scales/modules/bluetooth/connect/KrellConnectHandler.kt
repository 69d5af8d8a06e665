/*
 * Synchronises a Bluetooth Low Energy scale with the app's stored data once a connection is made,
 * then keeps the scale's user list in step with later changes. onConnect builds nothing new; it
 * uses the KrellService built at construction and runs three streams at the same time. One sends
 * the clock, one pulls stored history records, saves them and then erases them on the scale, and
 * one compares user lists and sends add, update or erase commands. After the sync is started,
 * presenter event streams are subscribed so that edits made in the app are pushed to the scale as
 * single commands. onDisconnect disposes the sync and both listeners, so onConnect must come
 * before onDisconnect for each connection.
 */
package com.netease.intelligent.scales.modules.bluetooth.connect

import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bluetooth.BluetoothConfig
import com.netease.intelligent.scales.modules.bluetooth.KrellService
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.packages.AckResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageOne
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageThree
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.KrellTransportNotifyPackage
import com.netease.intelligent.scales.modules.bluetooth.packages.UserAskPackage
import com.netease.intelligent.scales.modules.bluetooth.parser.KrellNotifyDataParser
import com.netease.intelligent.scales.modules.bluetooth.parser.KrellSendDataParser
import com.netease.intelligent.scales.translator.EquipUserObjectEntryTranslator
import com.netease.intelligent.scales.util.ComputeUtil
import com.netease.intelligent.scales.util.MeasurementUtil
import com.netease.intelligent.scales.util.ScalesManager
import com.netease.intelligent.scales.util.merge
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.Date

class KrellConnectHandler(connection: BluetoothLowEnergyConnection) : ConnectHandler(connection) {

    /**
     * The client is built with this scale's send and notify parsers and its write timeout. The
     * built client is handed to ScalesManager before the service proxy is created from it, so
     * ScalesManager holds the same client that mService talks through.
     */
    private val mService: KrellService = BleClient.Builder(connection)
            .setSendDataParser(KrellSendDataParser())
            .setNotifyDataParser(KrellNotifyDataParser())
            .timeout(BluetoothConfig.KRELL_SCALES_WRITE_TIMEOUT)
            .build()
            .also {
                ScalesManager.setClient(it)
            }.create(KrellService::class)

    /**
     * Handles for the three long-lived subscriptions, kept only so onDisconnect can dispose them.
     */
    private var mListenUserProfile: Disposable? = null
    private var mListenEquipUser: Disposable? = null
    private var mSync: Disposable? = null

    override fun onConnect(name: String?, macAddress: String) {

        L.debug(TAG, "Sync start")

        // mergeArrayDelayError subscribes to all three streams at once, and an error in one does
        // not cancel the others; the error is delivered only after all have ended. Either the
        // completion hook or the error handler then calls setIsReady, so readiness is signalled
        // whether the sync succeeds or fails. Emitted items are ignored.
        mSync = Flowable.mergeArrayDelayError(
                syncTime(),
                updateHistory(),
                updateUser()
        )
                .doOnComplete {
                    L.debug(TAG, "Sync save")
                    ScalesManager.setIsReady()
                }
                .subscribe({

                }, {
                    L.debug(TAG, "Sync Fail: ${it::class.java.simpleName}")
                    it.printStackTrace()
                    ScalesManager.setIsReady()
                })

        // The listeners start right after the sync is subscribed, not after it finishes, so
        // app-side edits can reach the scale while the sync is still running.
        listenUser()
    }

    override fun onDisconnect() {
        // The sync and the two listener subscriptions are disposed here. They are nulled so the next
        // onConnect starts with fresh ones.
        mSync?.dispose()
        mSync = null

        mListenUserProfile?.dispose()
        mListenUserProfile = null

        mListenEquipUser?.dispose()
        mListenEquipUser = null
    }

    private fun syncTime(): Flowable<*> {

        L.debug("sync time")

        // The scale's clock is set from the phone's current time at the moment of the call.
        return mService.syncTime(time = Date())
                .doOnNext { L.debug("sync time result: ${it is AckResponse}") }
                .doOnComplete { L.debug("sync time save") }
    }

    private fun updateHistory(): Flowable<*> {

        L.debug("update history")

        // askHistory emits every notify packet of the exchange, and only the three history packet
        // kinds carry record data.
        return mService.askHistory()
                //合并history
                .filter {
                    // Packets are taken in groups of three, so one record is expected to span
                    // exactly one packet of each kind in a row; buffer(3) also emits a final
                    // shorter group if the count is not a multiple of three.
                    it is HistoryAskPackageOne || it is HistoryAskPackageTwo || it is HistoryAskPackageThree
                }
                .buffer(3)
                .map {

                    // The first non-null history in the group becomes the base record, and the
                    // histories of the later packets are merged into it.
                    var history: HistoryTransportObject? = null

                    for (item in it) {
                        when (item) {
                            is HistoryAskPackageOne -> {
                                if (history == null) {
                                    history = item.history
                                } else {
                                    item.history?.let {
                                        history.merge(it)
                                    }
                                }
                            }
                            is HistoryAskPackageTwo -> {
                                if (history == null) {
                                    history = item.history
                                } else {
                                    item.history?.let {
                                        history.merge(it)
                                    }
                                }
                            }
                            is HistoryAskPackageThree -> {
                                if (history == null) {
                                    history = item.history
                                } else {
                                    item.history?.let {
                                        history.merge(it)
                                    }
                                }
                            }
                        }
                    }
                    // If every packet in a group carried a null history, the !! throws and the
                    // history stream ends with an error, which the merged sync delivers after the
                    // other streams end.
                    history!!
                }
                .toList()
                .toFlowable()
                //反转List后按时间排序
                .doOnNext {
                    // All records are collected into one list first. The list is reversed and then
                    // stably sorted by time, so records with equal times keep reversed arrival
                    // order. For example, arrivals A(t=2), B(t=1), C(t=1) become C, B, A after
                    // reversing and C(1), B(1), A(2) after sorting.
                    it.reverse()
                    if (it.size > 1) {
                        it.sortBy { it.time }
                    }
                }
                .flatMap { Flowable.fromIterable(it) }
                .doOnNext { L.debug("update history result: $it") }
                .flatMap { MeasurementUtil.addHistory(it).toFlowable(BackpressureStrategy.BUFFER) }
                .doOnComplete {
                    // doOnComplete runs only after every record is saved, so the scale's
                    // stored history is erased only then. Errors from the erase are ignored.
                    removeHistory()
                            .subscribe({}, {})
                }
                .doOnComplete { L.debug("update history save") }
    }

    private fun updateUser(): Flowable<*> {

        L.debug("update user")

        // The app-side list is the users of the focused equipment. If no equipment is in focus,
        // the list is empty, which leads to every user on the scale being marked for deletion
        // below.
        val appUsers = ScalesManager.getFocusEquip()
                .flatMap { EquipUserPresenter.getUserList(it.id) }
                .toFlowable(BackpressureStrategy.BUFFER)
                .defaultIfEmpty(ArrayList())
                .doOnNext { L.debug("app user count: ${it.size}") }
                .map { it.sortedBy { user -> user.equipUserId } }

        // Only UserAskPackage packets contribute users. The whole reply is collected into one
        // list, which is emitted once when askUser completes.
        val equipUsers = mService.askUser()
                //取数据
                .flatMap {
                    when (it) {
                        is UserAskPackage -> Flowable.just(it.user!!)
                        else -> Flowable.empty<UserTransportObject>()
                    }
                }
                .doOnNext { L.debug("ask user result: $it") }
                //转为可操作列表
                .collect(
                        { ArrayList<UserTransportObject>() },
                        { list, item -> list.add(item) }
                )
                .toFlowable()

        // Each side emits exactly one list, so zip runs the comparison once and builds a single
        // plan of add, update and delete actions.
        return Flowable.zip(
                appUsers,
                equipUsers,
                BiFunction<List<EquipUser>, List<UserTransportObject>, List<SyncUser>> { t1, t2 ->
                    val result = ArrayList<SyncUser>()

                    //需要清除的用户数据
                    for (user in t2) {

                        // Matching compares the app's string id with the decimal string of the
                        // scale's numeric id, so "7" matches 7 but "07" does not, and the scale
                        // user would be erased.
                        if (t1.none { it.equipUserId == user.id.toString() }) {
                            // Only equipUserId is filled in, because a Delete entry is later sent
                            // as eraseUser with that id alone.
                            val equipUser = EquipUser().apply {

                                equipUserId = user.id.toString()
                            }
                            result.add(SyncUser(SyncUser.Type.Delete, equipUser))
                            L.debug("erase user " + equipUser.equipUserId + ": " + user.weight)
                        }
                    }

                    //需要同步的用户数据
                    for (user in t1) {

                        // App users whose equipUserId is not a number cannot match a scale id, and
                        // they are neither added nor updated.
                        val equipUserId = user.equipUserId.toLongOrNull() ?: continue

                        val appUser = EquipUserObjectEntryTranslator.toObject(user)
                        val equipUser = t2.find { it.id == equipUserId }
                        if (equipUser == null) {

                            // A user missing from the scale is added only if the age from the
                            // linked profile's birthday is at most USER_AGE_MAX. Older users are
                            // left off the scale.
                            if (ComputeUtil.computeAge(user.userProfileRelation.getTarget()?.birthday) <= ScalesConfig.USER_AGE_MAX) {
                                result.add(SyncUser(SyncUser.Type.Add, user))
                                L.debug("add user ${user.equipUserId}: ${appUser.weight}")
                            }
                        } else {

                            // A user already on the scale who is now older than USER_AGE_MAX is
                            // erased from it, so both branches enforce the same age limit.
                            if (ComputeUtil.computeAge(user.userProfileRelation.getTarget()?.birthday) > ScalesConfig.USER_AGE_MAX) {
                                val nUser = EquipUser()
                                nUser.equipUserId = equipUser.id.toString()
                                result.add(SyncUser(SyncUser.Type.Delete, nUser))
                                L.debug("erase user ${nUser.equipUserId}: ${equipUser.weight}")
                            } else {
                                // Weight is not compared, so a change in weight alone sends no
                                // update. When an update is sent for another reason, it carries
                                // the app's weight.
                                if (equipUser.id != appUser.id ||
                                        equipUser.height != appUser.height ||
                                        equipUser.age != appUser.age ||
                                        equipUser.sex != appUser.sex ||
                                        equipUser.weightUnit != appUser.weightUnit) {
                                    result.add(SyncUser(SyncUser.Type.Update, user))
                                    L.debug("update user ${user.equipUserId}: ${equipUser.weight} -> ${appUser.weight}")
                                }
                            }
                        }
                    }

                    result
                }
        )
                .flatMap { Flowable.fromIterable(it) }
                .flatMap { item ->

                    val user = item.user

                    when (item.type) {
                        SyncUser.Type.Add -> {
                            val appUser = EquipUserObjectEntryTranslator.toObject(user)
                            mService.createUser(
                                    userId = UnsignedInt(appUser.id),
                                    height = appUser.height,
                                    age = appUser.age,
                                    sex = appUser.sex.value,
                                    weightUnit = appUser.weightUnit.value,
                                    weight = appUser.weight)
                                    .doOnNext { L.debug("add user ${user.equipUserId} result: ${it is AckResponse}") }
                        }
                        SyncUser.Type.Update -> {
                            val appUser = EquipUserObjectEntryTranslator.toObject(user)
                            mService.updateUser(
                                    userId = UnsignedInt(appUser.id),
                                    height = appUser.height,
                                    age = appUser.age,
                                    sex = appUser.sex.value,
                                    weightUnit = appUser.weightUnit.value,
                                    weight = appUser.weight)
                                    .doOnNext { L.debug("update user ${user.equipUserId} result: ${it is AckResponse}") }
                        }
                        SyncUser.Type.Delete -> {
                            // The id is parsed from the stored string form of the scale id.
                            mService.eraseUser(userId = UnsignedInt(user.equipUserId))
                                    .doOnNext { L.debug("erase user ${user.equipUserId} result: ${it is AckResponse}") }
                        }
                    }
                }
                .doOnComplete { L.debug("update user save") }
    }

    private fun removeHistory(): Flowable<KrellTransportNotifyPackage> {

        L.debug("remove history")
        // Erases all history stored on the scale; acknowledgements are only logged.
        return mService.eraseHistory()
                .doOnNext { L.debug("remove history result: ${it is AckResponse}") }
                .doOnComplete { L.debug("remove history save") }
    }

    private fun removeUser(): Flowable<KrellTransportNotifyPackage> {

        L.debug("remove user")
        // Reads the full user list from the scale and sends one erase command per user found,
        // which empties the scale's user table.
        return mService.askUser()
                //取数据
                .flatMap {
                    when (it) {
                        is UserAskPackage -> Flowable.just(it.user!!)
                        else -> Flowable.empty<UserTransportObject>()
                    }
                }
                .flatMap { user ->
                    mService.eraseUser(userId = UnsignedInt(user.id))
                            .doOnNext { L.debug("remove user ${user.id} result: ${it is AckResponse}") }
                }
                .doOnComplete { L.debug("remove user save") }
    }

    private fun listenUser() {
        // Only profile-update events are used. Each one is turned into the matching equipment user
        // of the focused equipment, looked up by profile id, and that user's current data is sent
        // to the scale as an update.
        mListenUserProfile = UserPresenter
                .flow()
                .filter { it.type == UserPresenter.Event.TYPE_UPDATE_USER }
                .flatMap { userProfileEvent ->
                    ScalesManager.getFocusEquip()
                            .flatMap { EquipUserPresenter.getUserByUserProfileId(it.id, userProfileEvent.userProfile!!.id) }
                            .toFlowable(BackpressureStrategy.BUFFER)
                }
                .subscribe(
                        { updateUser(EquipUserObjectEntryTranslator.toObject(it)) },
                        { L.exception(it) }
                )

        // Equipment-user events are mapped one-to-one to create, update and erase commands on the
        // scale. Other event types are ignored.
        mListenEquipUser = EquipUserPresenter.flow()
                .subscribe(
                        {
                            when (it.type) {
                                EquipUserPresenter.Event.TYPE_ADD_USER -> {
                                    addUser(EquipUserObjectEntryTranslator.toObject(it.equipUser!!))
                                }
                                EquipUserPresenter.Event.TYPE_UPDATE_USER -> {
                                    updateUser(EquipUserObjectEntryTranslator.toObject(it.equipUser!!))
                                }
                                EquipUserPresenter.Event.TYPE_REMOVE_USER -> {
                                    removeUser(it.equipUser!!.equipUserId)
                                }
                            }
                        },
                        { L.exception(it) }
                )
    }

    /**
     * These single commands are fire-and-forget. Their subscriptions are not stored, so
     * onDisconnect does not cancel them, and their errors are only printed.
     */
    private fun addUser(appUser: UserTransportObject) {

        mService.createUser(
                userId = UnsignedInt(appUser.id),
                height = appUser.height,
                age = appUser.age,
                sex = appUser.sex.value,
                weightUnit = appUser.weightUnit.value,
                weight = appUser.weight)
                .subscribe({}, { it.printStackTrace() })
    }

    /**
     * Sends the same field set as the Update branch of the sync, including weight.
     */
    private fun updateUser(appUser: UserTransportObject) {

        mService.updateUser(
                userId = UnsignedInt(appUser.id),
                height = appUser.height,
                age = appUser.age,
                sex = appUser.sex.value,
                weightUnit = appUser.weightUnit.value,
                weight = appUser.weight)
                .subscribe({}, { it.printStackTrace() })
    }

    private fun removeUser(equipUserId: String) {

        // The erase command takes only the user id, parsed from the stored string form.
        mService.eraseUser(userId = UnsignedInt(equipUserId))
                .subscribe({}, { it.printStackTrace() })
    }

    /**
     * One planned sync action. For Delete, the user carries only equipUserId. For Add and Update,
     * it is the full stored user, translated again when the command is built.
     */
    private class SyncUser(val type: Type, val user: EquipUser) {

        enum class Type {

            Add,
            Update,
            Delete
        }
    }

    companion object {

        private const val TAG = "KrellConnectHandler"
    }
}
