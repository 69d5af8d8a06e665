/*
 * Stores links between equipment and users as EquipUser entities in an ObjectBox box, returning
 * each read and removal as an Observable made by passing a Callable to RxUtils.wrapper. Every
 * query first goes through defaultFilter, so rows flagged isDeleted are never returned or removed
 * here. Removals ask EquipDataManager to clean up related data, per link or per linked user
 * profile, and then hard-delete the matched rows from the box. Timestamps are kept by overriding
 * the beforeAdd and beforeUpdate hooks of BaseObjectBoxService.
 */
package com.netease.intelligent.kernel.store.equip.local

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.EquipUser_
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.equip.IEquipUserService
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable
import java.util.concurrent.Callable

object EquipUserService : BaseObjectBoxService<EquipUser>(), IEquipUserService {

    override fun beforeAdd(item: EquipUser) {
        val currentTime = System.currentTimeMillis()
        // Only a missing (zero or negative) time is filled in, so a caller-supplied createTime or
        // updateTime survives; with createTime 0, both end up as the same currentTime.
        if (item.updateTime <= 0) {
            item.updateTime = currentTime
        }
        if (item.createTime <= 0) {
            item.createTime = currentTime
        }
    }

    override fun beforeUpdate(item: EquipUser) {
        // Unlike beforeAdd, this always overwrites, whatever value the caller set.
        item.updateTime = System.currentTimeMillis()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper(Callable {
            val list = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(getUuidFiled(), uuid)
                .build().find()

            // Each matched link's cleanup is subscribed to with no error handler, before the rows
            // themselves are deleted; the list that map builds is discarded.
            list.map {
                EquipDataManager.removeByEquipUser(it).subscribe()
            }

            getBox()!!.remove(list)
            ResponseWrapper<Unit>()
        })
    }

    override fun removeByEquip(equip: Equip): Observable<ResponseWrapper<Any>> {
        return RxUtils.wrapper(Callable {
            val list = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(EquipUser_.equipId, equip.id)
                .build().find()

            // Links without a loaded user profile target yield null and trigger no profile
            // cleanup; failures in the cleanup are only printed.
            list.map {
                it.isDeleted = true

                val userProfile = it.userProfileRelation.target
                return@map if (userProfile != null) {
                    EquipDataManager.removeByUserProfile(userProfile)
                        .subscribe({}, Throwable::printStackTrace)
                } else null
            }

            getBox()!!.remove(list)
            ResponseWrapper<Any>()
        })
    }

    override fun getByEquipAndUserProfileId(
        uuid: String,
        userProfileId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return RxUtils.wrapper(Callable {
            // The uuid argument is matched against equipId. The descending order makes findFirst
            // return the row with the greatest equipUserId, and a null item is wrapped when
            // nothing matches.
            val item = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(EquipUser_.equipId, uuid)
                .equal(EquipUser_.userProfileId, userProfileId)
                .orderDesc(EquipUser_.equipUserId)
                .build().findFirst()
            ResponseWrapper(ItemResponse(item))
        })
    }

    /**
     * 获取设备关联用户
     */
    override fun getByEquipAndEquipUserId(uuid: String, equipUserId: String): Observable<ResponseWrapper<ItemResponse<EquipUser>>> {
        return RxUtils.wrapper(Callable {
            val item = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(EquipUser_.equipId, uuid)
                .equal(EquipUser_.equipUserId, equipUserId)
                .orderDesc(EquipUser_.equipUserId)
                .build().findFirst()
            // When no row matches, the ItemResponse carries a null item.
            ResponseWrapper(ItemResponse(item))
        })
    }

    override fun getByEquipId(uuid: String): Observable<ResponseWrapper<ListResponse<EquipUser>>> {
        return RxUtils.wrapper(Callable {
            val list = getBox()!!.query()
                .let { defaultFilter(it) }
                .equal(EquipUser_.equipId, uuid)
                .orderDesc(EquipUser_.equipUserId)
                .build().find()

            // keep only the first entry per id
            val uniqueValue = HashSet<String?>()
            // HashSet.add returns false for an id already seen, and the list is sorted by
            // descending equipUserId, so each id keeps its highest-equipUserId row; for example,
            // rows id "a"/5 and "a"/3 leave only "a"/5. A null id also counts once.
            val filter = list.filter {
                uniqueValue.add(it.id)
            }

            ResponseWrapper(ListResponse(filter))
        })
    }

    /**
     * Supplies the property that remove matches its uuid against.
     */
    override fun getUuidFiled(): Property<EquipUser> {
        return EquipUser_.id
    }

    override fun defaultFilter(builder: QueryBuilder<EquipUser>): QueryBuilder<EquipUser> {
        // Hides soft-deleted rows from every query built in this object.
        return builder.equal(EquipUser_.isDeleted, false)
    }

    override fun getBox(): Box<EquipUser>? {
        return store.boxFor(EquipUser::class.java)
    }
}
