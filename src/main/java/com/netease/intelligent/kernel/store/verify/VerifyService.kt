/*
 * Stores per-equipment verification configurations in an ObjectBox box and links them to the
 * global settings kept by SettingVerifyService. Lookups filter on the equipId property and take
 * the first match, so only one row is used when several share an equipment id.
 * getSettingConfByEquipId returns every global setting when that row is enabled, and an empty list
 * otherwise. removeByEquipId deletes all rows for the equipment. Every operation runs inside
 * RxUtils.wrapper and returns an Observable.
 */
package com.netease.intelligent.kernel.store.verify

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ItemResponse
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.EquipVerifyConf
import com.netease.intelligent.kernel.store.entry.EquipVerifyConf_
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object VerifyService : BaseObjectBoxService<EquipVerifyConf>() {
    override fun getBox(): Box<EquipVerifyConf>? = store.boxFor(EquipVerifyConf::class.java)

    override fun getUuidFiled(): Property<EquipVerifyConf> = EquipVerifyConf_.id

    /**
     * Read through a getter each time; removeByEquipId queries on this property.
     */
    val equipIdFiled: Property<EquipVerifyConf>
        get() = EquipVerifyConf_.equipId


    override fun beforeAdd(item: EquipVerifyConf) {
        item.updateTime = System.currentTimeMillis()
    }

    override fun beforeUpdate(item: EquipVerifyConf) {
        val timestamp = System.currentTimeMillis()
        item.updateTime = timestamp
        if (item.createTime == null || item.createTime!! <= 0) {
            item.createTime = timestamp
        }
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val list = defaultFilter(getBox()!!.query())
                .equal(getUuidFiled(), uuid)
                .build()
                .find()
            getBox()!!.remove(list)
            ResponseWrapper()
        }
    }

    /**
     * Deletes every row whose equipId matches, not just the first; with no match the box is given
     * an empty list and a plain ResponseWrapper is still returned.
     */
    fun removeByEquipId(equipId: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val list = defaultFilter(getBox()!!.query())
                .equal(equipIdFiled, equipId)
                .build()
                .find()
            getBox()!!.remove(list)
            ResponseWrapper()
        }
    }

    fun getSettingConfByEquipId(
        equipId: String
    ): Observable<ResponseWrapper<ListResponse<SettingVerifyConf>>> {
        return RxUtils.wrapper {
            val equipVerifyConf =
                defaultFilter(getBox()!!.query()).equal(EquipVerifyConf_.equipId, equipId).build().find().firstOrNull()
            val settingListNew = mutableListOf<SettingVerifyConf>()
            // A missing row makes the left side null, and null == true is false, so an absent
            // configuration and a disabled one both produce the empty list.
            if (equipVerifyConf?.isEnabled == true) {
                //equipConf已启用，返回全部设置项
                val res = SettingVerifyService.getSync(null)
                ResponseWrapper(ListResponse(res))
            } else {
                ResponseWrapper(ListResponse(settingListNew))
            }
        }
    }

    fun getEquipConfByEquipId(
        equipId: String
    ): Observable<ResponseWrapper<ItemResponse<EquipVerifyConf>>> {
        return RxUtils.wrapper {
            val equipVerifyConf =
                defaultFilter(getBox()!!.query()).equal(EquipVerifyConf_.equipId, equipId).build().find().firstOrNull()
            // firstOrNull gives null when no row has this equipId, so the ItemResponse may carry
            // null.
            ResponseWrapper(ItemResponse(equipVerifyConf))
        }
    }

    override fun defaultFilter(builder: QueryBuilder<EquipVerifyConf>): QueryBuilder<EquipVerifyConf> {
        return builder
    }
}
