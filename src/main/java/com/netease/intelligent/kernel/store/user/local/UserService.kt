/*
 * Stores user profiles in an ObjectBox box through the shared base service. The base service calls
 * the beforeAdd and beforeUpdate hooks to stamp times, and it applies defaultFilter so that
 * queries skip rows flagged as deleted. Removal finds the profiles matching the id property and
 * clears equipment data for the ones that are not default users. It then deletes those rows from
 * the box. Each operation runs inside RxUtils.wrapper and arrives as an Observable of a
 * ResponseWrapper.
 */
package com.netease.intelligent.kernel.store.user.local

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.entry.UserProfile_
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.user.IUserService
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object UserService : BaseObjectBoxService<UserProfile>(), IUserService {
    /**
     * Positive times the caller already set are kept, and only missing ones are filled in; a new
     * profile with both at 0 gets the same value in both fields.
     */
    override fun beforeAdd(item: UserProfile) {
        val timestamp = System.currentTimeMillis()
        if (item.updateTime <= 0) {
            item.updateTime = timestamp
        }
        if (item.createTime <= 0) {
            item.createTime = timestamp
        }
    }

    /**
     * Every update refreshes updateTime, while createTime is left exactly as stored.
     */
    override fun beforeUpdate(item: UserProfile) {
        item.updateTime = System.currentTimeMillis()
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val userProfiles = defaultFilter(getBox()!!.query())
                .equal(getUuidFiled(), uuid)
                .build()
                .find()
            // non-default users also drop their equipment data
            userProfiles.map {
                if (it.userType != UserProfile.USER_TYPE_DEFAULT) {
                    // Calling subscribe() is what starts the returned Observable; its result is
                    // not awaited before the profile rows are removed below.
                    EquipDataManager.removeByUserProfile(it).subscribe()
                }
            }
            getBox()!!.remove(userProfiles)
            ResponseWrapper()
        }
    }

    override fun getUuidFiled(): Property<UserProfile> = UserProfile_.id

    override fun getByUserType(userType: Int): Observable<ResponseWrapper<ListResponse<UserProfile>>> {
        return RxUtils.wrapper {
            // A one-element array makes this match exactly that userType, combined with the
            // not-deleted condition from defaultFilter.
            val list = defaultFilter(getBox()!!.query())
                .`in`(UserProfile_.userType, intArrayOf(userType))
                .build().find()
            ResponseWrapper(ListResponse(list))
        }
    }

    override fun defaultFilter(builder: QueryBuilder<UserProfile>): QueryBuilder<UserProfile> {
        // Rows with isDeleted set to true are hidden from every query built through this filter,
        // so remove only finds and deletes rows that are not already flagged.
        return builder.equal(UserProfile_.isDeleted, false)
    }

    override fun getBox(): Box<UserProfile>? = store.boxFor(UserProfile::class.java)
}
