/*
 * Keeps the global list of verification settings in an ObjectBox box. No row filter is applied, so
 * base queries see every stored configuration. initSettingVerifyConf seeds one row for each of the
 * type values 1, 0 and 2 through addSync. VerifyService reads the full list from here whenever an
 * equipment configuration is enabled.
 */
package com.netease.intelligent.kernel.store.verify

import com.netease.intelligent.kernel.store.database.equal
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.RxUtils
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf_
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.query.QueryBuilder
import io.reactivex.Observable

object SettingVerifyService : BaseObjectBoxService<SettingVerifyConf>() {
    override fun getBox(): Box<SettingVerifyConf>? = SettingVerifyService.store.boxFor(SettingVerifyConf::class.java)

    override fun getUuidFiled(): Property<SettingVerifyConf> = SettingVerifyConf_.id

    override fun beforeAdd(item: SettingVerifyConf) {
        item.updateTime = System.currentTimeMillis()
    }

    override fun beforeUpdate(item: SettingVerifyConf) {
        val timestamp = System.currentTimeMillis()
        item.updateTime = timestamp
        // createTime is filled on update only when it is null or not positive, so a row added
        // without one receives it at its first update.
        if (item.createTime == null || item.createTime!! <= 0) {
            item.createTime = timestamp
        }
    }

    override fun remove(uuid: String): Observable<ResponseWrapper<Unit>> {
        return RxUtils.wrapper {
            val list = SettingVerifyService.defaultFilter(SettingVerifyService.getBox()!!.query())
                .equal(SettingVerifyService.getUuidFiled(), uuid)
                .build()
                .find()
            SettingVerifyService.getBox()!!.remove(list)
            ResponseWrapper()
        }
    }

    /**
     * Each call adds three fresh rows, one per type; nothing here checks for rows that are already
     * stored, so calling it again stores more of each type.
     */
    fun initSettingVerifyConf() {
        val fingerVerifyConf = SettingVerifyConf()
        fingerVerifyConf.type = 1
        fingerVerifyConf.createTime = System.currentTimeMillis()
        val passwordVerifyConf = SettingVerifyConf()
        passwordVerifyConf.type = 0
        passwordVerifyConf.createTime = System.currentTimeMillis()
        val noVerifyConf = SettingVerifyConf()
        noVerifyConf.type = 2
        noVerifyConf.createTime = System.currentTimeMillis()
        addSync(fingerVerifyConf)
        addSync(passwordVerifyConf)
        addSync(noVerifyConf)
    }

    /**
     * Returns the builder unchanged, so remove and any base query match on their own conditions
     * alone.
     */
    override fun defaultFilter(builder: QueryBuilder<SettingVerifyConf>): QueryBuilder<SettingVerifyConf> {
        return builder
    }

}
