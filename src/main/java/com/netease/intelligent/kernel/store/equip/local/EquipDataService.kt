/*
 * Singleton ObjectBox store for EquipData rows, built on BaseObjectBoxService and exposed through
 * IEquipDataService. Every query starts from defaultFilter, so soft-deleted rows are hidden from
 * reads, counts and removals alike. Each public method builds its query inside RxUtils.wrapper and
 * returns an Observable of ResponseWrapper. List queries filter by user profile or equip user,
 * usually also by equip type. They sort by createTime, then by primaryId, and page with offset and
 * limit. Removal methods look up matching rows first and then delete them from the box outright.
 */
package com.netease.intelligent.kernel.store.equip.local

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipData_
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.IEquipDataService

import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

import kotlin.Unit

object EquipDataService : BaseObjectBoxService<EquipData>(), IEquipDataService {
    /**
     * The box is fetched from the shared store on each call rather than cached, so it follows
     * whatever store instance is current.
     */
    override fun getBox(): Box<EquipData> =
        store.boxFor(EquipData::class.java)

    /**
     * Supplies the key property that remove(uuid) matches against; here the id column acts as the
     * uuid.
     */
    override fun getUuidFiled(): Property<EquipData> {
        return EquipData_.id
    }

    /**
     * Rows whose isDeleted flag is true never reach any method below, because every query begins
     * with this filter.
     */
    override fun defaultFilter(builder: QueryBuilder<EquipData>): QueryBuilder<EquipData> {
        return builder.equal(EquipData_.isDeleted,false)
    }

    override fun beforeAdd(item: EquipData) {
    }

    /**
     * Stamps the modification time in epoch milliseconds; beforeAdd leaves new items untouched.
     */
    override fun beforeUpdate(item: EquipData) {
        item.updateTime = System.currentTimeMillis()
    }

    override fun getByUserProfileIdAndEquipType(
        uuid: String,
        equipType: String,
        offset: Long,
        limit: Long,
        order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> =
        RxUtils.wrapper {
            var builder = defaultFilter(getBox().query())
                .equal(EquipData_.userProfileId, uuid)
                .equal(EquipData_.equipType, equipType)
            // Any order other than DESC falls through to ascending. primaryId breaks ties between
            // rows with equal createTime, so page boundaries stay stable between calls.
            if (order == Order.DESC) {
                builder.orderDesc(EquipData_.createTime)
                builder.orderDesc(EquipData_.primaryId)
            } else {
                builder.order(EquipData_.createTime)
                builder.order(EquipData_.primaryId)
            }

            // Skips offset rows of the sorted result and returns at most limit rows. For example,
            // offset 20 and limit 10 yields the 21st through 30th rows, or fewer near the end.
            var data = builder.build().find(offset, limit)
            ResponseWrapper(ListResponse(data))
        }

    override fun getByEquipUserIdAndEquipType(
        equipUserId: String,
        equipType: String,
        offset: Long,
        limit: Long,
        order: Order
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> =
        RxUtils.wrapper {
            // Same query shape as getByUserProfileIdAndEquipType, but keyed on equipUserId instead
            // of userProfileId.
            var builder = defaultFilter(getBox().query())
                .equal(EquipData_.equipUserId, equipUserId)
                .equal(EquipData_.equipType, equipType)
            if (order == Order.DESC) {
                builder.orderDesc(EquipData_.createTime)
                builder.orderDesc(EquipData_.primaryId)
            } else {
                builder.order(EquipData_.createTime)
                builder.order(EquipData_.primaryId)
            }
            var data = builder.build().find(offset, limit)
            ResponseWrapper(ListResponse(data))
        }

    override fun getUnSync(): Observable<ResponseWrapper<ListResponse<EquipData>>> =
        RxUtils.wrapper {
            // Reopen the store if it has been closed before querying.
            if (getBox()?.store?.isClosed == true) {
                init(IntelligentApplication.INSTANCE)
            }
            // Returns every non-deleted row whose sync flag is false, with no paging or ordering
            // applied.
            ResponseWrapper(ListResponse(defaultFilter(
                getBox().query()
            ).equal(EquipData_.sync,false).build().find()))
        }

    override fun getByUserProfileCount(
        uuid: String,
        equipType: String
    ): Observable<ResponseWrapper<Long>> =
        RxUtils.wrapper {
            // Applies the same filters as the paged profile query, so this count gives the total
            // across all pages without loading the rows.
            ResponseWrapper(defaultFilter(getBox().query())
            .equal(EquipData_.userProfileId,uuid)
            .equal(EquipData_.equipType,equipType)
            .build().count())
        }

    override fun getByEquipUserCount(
        equipUserId: String,
        equipType: String
    ): Observable<ResponseWrapper<Long>> =
        RxUtils.wrapper {
            ResponseWrapper(defaultFilter(getBox().query())
                .equal(EquipData_.equipUserId,equipUserId)
                .equal(EquipData_.equipType,equipType)
                .build().count())
        }

    override fun getByUserProfileId(
        uuid: String,
        offset: Long,
        limit: Long
    ): Observable<ResponseWrapper<ListResponse<EquipData>>> =
        RxUtils.wrapper {
            // Matches on profile only, across every equip type, and always returns newest first.
            var builder = defaultFilter(getBox().query())
                .equal(EquipData_.userProfileId, uuid)
            builder.orderDesc(EquipData_.createTime)
            builder.orderDesc(EquipData_.primaryId)
            var data = builder.build().find(offset, limit)
            ResponseWrapper(ListResponse(data))
        }

    override fun removeByUserProfile(userProfile: UserProfile): Observable<ResponseWrapper<Unit>> =
        RxUtils.wrapper {
            // Only rows not already flagged isDeleted are found, and those are physically removed
            // rather than flagged. Rows that were soft-deleted earlier stay in the box.
            var data = defaultFilter(getBox().query())
                .equal(EquipData_.userProfileId, userProfile.id)
                .build().find()
            getBox().remove(data)
            ResponseWrapper()
        }


    override fun removeByEquipUser(equipUser: EquipUser): Observable<ResponseWrapper<Unit>> =
        RxUtils.wrapper {
            var data = defaultFilter(getBox().query())
                .equal(EquipData_.equipUserId, equipUser.id)
                .build().find()
            getBox().remove(data)
            ResponseWrapper()
        }

    /**
     * Matches via getUuidFiled. If no row matches, an empty list is passed to remove and an empty
     * ResponseWrapper is still emitted.
     */
    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> =
        RxUtils.wrapper {
            var data = defaultFilter(getBox().query())
                .equal(getUuidFiled(), uuid)
                .build().find()
            getBox().remove(data)
            ResponseWrapper()
        }


}
