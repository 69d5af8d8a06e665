/*
 * Describes a frame as an id, a type code and a point list, and lets it travel in Android Parcels
 * as well as through Java serialization.
 */
package com.netease.intelligent.sweeper.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class VirtualWallFrame() : Serializable, Parcelable {
    var id = 0
    var type = 0
    var pointList: List<AreaPoint>? = null

    /**
     * Reads must follow the order of writeToParcel: id, type, then pointList.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        type = parcel.readInt()
        // readArrayList needs AreaPoint's class loader to rebuild each element; a null list
        // written by writeList reads back as null.
        pointList = parcel.readArrayList(AreaPoint::class.java.classLoader) as List<AreaPoint>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(type)
        // writeList writes each element through writeValue, so every AreaPoint must be a type a
        // Parcel can hold.
        parcel.writeList(pointList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR so Android finds the required static field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<VirtualWallFrame> {
        override fun createFromParcel(parcel: Parcel): VirtualWallFrame {
            return VirtualWallFrame(parcel)
        }

        override fun newArray(size: Int): Array<VirtualWallFrame?> {
            return arrayOfNulls(size)
        }
    }
}
