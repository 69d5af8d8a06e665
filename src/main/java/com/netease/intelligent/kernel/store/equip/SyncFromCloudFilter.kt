/*
 * Narrows an ObjectBox query over EquipData to records whose createTime is at or after the given
 * time.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.kernel.store.database.Filter
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipData_

import io.objectbox.query.QueryBuilder

class SyncFromCloudFilter(private val time: Long) : Filter<EquipData> {

    /**
     * 获取 time 之后的数据
     * 包含 time 数据
     */
    override fun filter(builder: QueryBuilder<EquipData>): QueryBuilder<EquipData> {
        // greater OR equal gives "at or after". For example, with time 1000, records at 1000 and
        // 1001 are kept and 999 is dropped.
        return builder.greater(EquipData_.createTime, time).or()
            .equal(EquipData_.createTime, time)
    }
}
