/*
 * Defines the device record persisted by ObjectBox. It holds owner and location IDs, identity and
 * address strings, timestamps and a status code, plus a status LiveData that Kotlin's @Transient
 * keeps out of storage and Java serialization. rid is the assignable ObjectBox key, so the caller
 * supplies it before a put. id is a unique string drawn from MyUUID when the object is built.
 */
package com.netease.intelligent.kernel.store.entry

import androidx.lifecycle.MutableLiveData
import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.store.database.Entity
import com.netease.intelligent.kernel.store.equip.entity.EquipStatus
import io.objectbox.annotation.Id
import io.objectbox.annotation.Unique
import java.io.Serializable

@io.objectbox.annotation.Entity
class Equip : Entity , Serializable{
    var account: Long = 0 //主人的pid
    var familyId:Long = 0 //家庭ID
    var roomId:Long = 0 //房间ID
    @JvmField
    var isDeleted: Boolean =false

    var productId: Int = 0

    //关联的房间id
    @Id(assignable = true)
    var rid: Long = 0

    /**
     * id 本机内外一致的id
     */
    @Unique
    var id: String = MyUUID.get()

    /**
     * 厂商ID
     */
    protected var manufactorId: String = ""

    /**
     * 设备全名，用户可读。
     */
    var name: String = ""

    /**
     * 别名
     */
    var alias: String? = ""

    /**
     * wifi物理地址
     */
    var wifiMacAddr: String? = ""

    /**
     * 蓝牙物理地址
     */
    var bluetoothMacAddr: String? = ""

    /**
     * sn
     */
    var sn: String? = ""

    /**
     * 优先级
     */
    var weight: Int = 0

    /**
     * 设备版本
     */
    var model: String = ""

    /**
     * 上次开机时间
     */
    var lastStartTime: Long? = -1

    /**
     * 上次关机时间
     */
    var lastEndTime: Long? = -1

    /**
     * 设备类型
     */
    var type: String = ""
    var devType: Int = -1

    /**
     * 此设备创建时间
     */
    var createTime: Long = -1

    /**
     * 此设备最新的更新时间
     */
    var updateTime: Long = -1

    /**
     * 厂商id
     */
    var vender: Int = 0

    /**
     * 本机内部使用，未持久化字段
     */
    @Transient
    var statusLD: MutableLiveData<EquipStatus>? = null

    var status : Int=0

    /**
     * 开通服务
     */
    var dialogOks: String? = null

    var wapUrl:String? = null

    var continued: String = "0"
    var roomName: String = ""

    // 非本人所有的设备一律返回 3
    var bindType: Int? = 0
        get() {
            // The owner check runs on every read, so one stored record answers differently as the
            // signed-in user changes. A caller who is not the owner always gets 3, while the
            // setter still stores whatever is assigned.
            return if (account == Auth.user.pid) {
                field
            } else {
                3
            }
        }

    /**
     * 1 and 2 are distinct from the 3 that bindType returns for devices owned by someone else.
     */
    companion object {
        const val MASTER_SHAREEQUIP  =1
        const val SHAREEQUIP = 2
    }

}
