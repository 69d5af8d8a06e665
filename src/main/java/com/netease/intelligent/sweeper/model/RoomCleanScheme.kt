/*
 * Parcelable per-room cleaning plan holding room id, wind power, water level and repeat count.
 * writeToParcel writes the four ints and CREATOR reads them back in the same order, so adding or
 * reordering a property means changing both methods together.
 */
package com.netease.intelligent.sweeper.model

import android.os.Parcel
import android.os.Parcelable

/*
* 房间清扫方案
* */

data class RoomCleanScheme(
    val roomId: Int = 0, //房间ID
    var windPower: Int = WindPowerEnum.Normal_Energe.value, //风量
    var waterLevel: Int = WaterControlEnum.Normal_Water.value, //水量
    var repeatClean: Int = 0, //重复清扫次数
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(roomId)
        out.writeInt(windPower)
        out.writeInt(waterLevel)
        out.writeInt(repeatClean)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomCleanScheme> =
            object : Parcelable.Creator<RoomCleanScheme> {
                override fun createFromParcel(parcel: Parcel): RoomCleanScheme {
                    // Positional arguments follow the write order: roomId, windPower, waterLevel,
                    // repeatClean.
                    return RoomCleanScheme(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<RoomCleanScheme?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
