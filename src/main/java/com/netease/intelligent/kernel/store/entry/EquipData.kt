/*
 * Persists one JSON result tied to an equip-user link, along with a profile id, a category and
 * timestamps. setResult replaces result with the Gson JSON of any object. getResult parses it back
 * with a reified TypeToken, so generic types keep their type arguments. equipUserRelation is built
 * with the entity. __boxStore is filled in when the entity is put, which lets the relation
 * resolve.
 */
package com.netease.intelligent.kernel.store.entry

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.kernel.store.database.Entity
import io.objectbox.BoxStore
import io.objectbox.annotation.Id
import io.objectbox.annotation.Unique
import io.objectbox.relation.ToOne
import java.io.Serializable

@io.objectbox.annotation.Entity
class EquipData : Entity , Serializable {
    @Id
    var primaryId: Long = 0
    var sync: Boolean = false
    @JvmField
    var equipUserRelation: ToOne<EquipUser> = ToOne(this, EquipData_.equipUserRelation)

    /** Set by the generated cursor when the entity is put. */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    /**
     * id 本机内外一致的id
     */
    @Unique
    var id: String = MyUUID.get()

    /**
     * equip表与equipuser表建立的关联id
     */
    var equipUserId: String = ""

    /**
     * 用户档案id
     */
    var userProfileId: String = ""
    /**
     * 此设备创建时间
     */
    var createTime: Long = -1

    /**
     * 此设备最新的更新时间
     */
    var updateTime: Long = -1

    /**
     * 序列化后存储的数据
     */
    var result: String = ""

    /**
     * 品类
     */
    var equipType: String = ""

    /**
     * The caller must ask for the same type that setResult stored; otherwise Gson fails or yields
     * a differently shaped object.
     */
    inline fun <reified T> getResult(): T{
        return GsonUtil.gson.fromJson<T>(result,object : TypeToken<T>() {}.type)
    }

    fun <T> setResult(resultObject: T) {
        val json = GsonUtil.gson.toJson(resultObject)
        this.result = json
    }

    @JvmField
    var isDeleted: Boolean =false

}
