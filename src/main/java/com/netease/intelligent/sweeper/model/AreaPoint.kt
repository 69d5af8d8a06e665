/*
 * Holds a point's X and Y as nullable strings, and can be passed both as a Java Serializable and
 * as an Android Parcelable. The parcel constructor reads the values back in the same X-then-Y
 * order that writeToParcel writes them.
 */
package com.netease.intelligent.sweeper.model

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

class AreaPoint() : Serializable, Parcelable {
    var pointX: String? = null
    var pointY: String? = null

    constructor(parcel: Parcel) : this() {
        pointX = parcel.readString()
        pointY = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pointX)
        parcel.writeString(pointY)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<AreaPoint> {
        override fun createFromParcel(parcel: Parcel): AreaPoint {
            return AreaPoint(parcel)
        }

        override fun newArray(size: Int): Array<AreaPoint?> {
            return arrayOfNulls(size)
        }
    }
}
