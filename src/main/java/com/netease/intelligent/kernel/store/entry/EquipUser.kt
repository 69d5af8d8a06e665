/*
 * Persists the link between one device and one user profile. The link is held twice: as ToOne
 * relations to Equip and UserProfile, and as the string ids equipId and userProfileId, which
 * nothing here keeps in step. ext carries optional extra data as JSON; setExt writes it through
 * GsonUtil's Gson. __boxStore is set on put so the relations can resolve.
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
class EquipUser : Entity , Serializable {
    @Id
    var primaryId: Long = 0
    /**
     * Made with the entity, as the generated cursor and ObjectBox's reads expect.
     */
    @JvmField
    var equipRelation: ToOne<Equip> = ToOne(this, EquipUser_.equipRelation)
    @JvmField
    var userProfileRelation: ToOne<UserProfile> = ToOne(this, EquipUser_.userProfileRelation)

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
     * 用户档案id
     */
    var userProfileId: String = ""

    /**
     * 设备id
     */
    var equipId: String = ""

    /**
     * 上次同步时间
     */
    var syncTime: Long = -1

    /**
     * 扩展字段
     */
    var ext: String? = ""

    /**
     * equip表与equipuser表建立的关联id
     */
    var equipUserId: String = "1"


    /**
     * 此设备创建时间
     */
    var createTime: Long = -1

    /**
     * 此设备最新的更新时间
     */
    var updateTime: Long = -1

    @JvmField
    var isDeleted: Boolean =false

    /**
     * ext is nullable and may be empty, so check it first. The reified type must match what setExt
     * wrote, because the TypeToken carries it to Gson.
     */
    inline fun <reified T> getExt(): T{
        return GsonUtil.gson.fromJson<T>(ext,object : TypeToken<T>() {}.type)
    }

    fun <T> setExt(extObject: T) {
        this.ext = GsonUtil.gson.toJson(extObject)
    }

}
