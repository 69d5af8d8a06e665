/*
 * Manufacturer record stored as an Entity and declared Parcelable, holding name, phone, address,
 * description and timestamps.
 */
package com.netease.intelligent.kernel.store.entry

import android.os.Parcel
import android.os.Parcelable
import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.kernel.store.database.Entity

class Manufacturer : Entity, Parcelable {
    var primaryId: Long = 0L
    var id = MyUUID.get()
    var name = ""
    var phone = ""
    var addr = ""  // 地址信息
    var desc = "" // 描述信息
    var createTime = -1L
    var updateTime = -1L

    constructor()

    constructor(source: Parcel) : this()
    companion object {
        // @JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
        // up by name.
        @JvmField
        val CREATOR: Parcelable.Creator<Manufacturer> = object : Parcelable.Creator<Manufacturer> {
            override fun createFromParcel(source: Parcel): Manufacturer = Manufacturer(source)
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<Manufacturer?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = Unit
}
