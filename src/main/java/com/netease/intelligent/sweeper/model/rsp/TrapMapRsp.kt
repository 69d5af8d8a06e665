/*
 * Holds one url string as a response that extends ErrorRsp and can be written to an Android Parcel
 * and rebuilt from it through the Creator and CREATOR field.
 */
package com.netease.intelligent.sweeper.model.rsp

import android.os.Parcel
import android.os.Parcelable

/**
 * 陷阱标记接口 返回值
 */
data class TrapMapRsp(
    val url:String = ""
):ErrorRsp(),Parcelable {
    override fun describeContents(): Int {
        return 0

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    class Creator : Parcelable.Creator<TrapMapRsp> {
        override fun createFromParcel(parcel: Parcel): TrapMapRsp {
            // Reads back the single string that writeToParcel wrote; the !! throws if the parcel
            // yields null.
            return TrapMapRsp(parcel.readString()!!)

        }

        override fun newArray(size: Int): Array<TrapMapRsp?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrapMapRsp> = Creator()
    }
}
