/*
 * Models a saved cleaning plan for a device map: a clean mode, per-room settings, and UI flags for
 * selection and running. name builds the styled label for the plan from the mode text and the
 * rooms of a MapRoom. The Parcelable code passes the whole plan, including each RoomCleanScheme,
 * between components, so writeToParcel and Creator.createFromParcel must keep exactly the same
 * field order.
 */
package com.netease.intelligent.sweeper.model

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import code.solution.base.BaseApplication

import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.modules.map.model.MapRoom

data class CleanScheme(
    val cleanSchemeId: Long = 0,
    var equipId: String = "",
    var mapId: Long = 0,
    var cleanMode: Int = ModeControlTypeEnum.AutoClean.value,
    val roomSettings: MutableList<RoomCleanScheme> = mutableListOf(),
    var isSelected: Boolean = false,
    var isRunning: Boolean = false
) : Parcelable {

    /**
     * Builds the label as mode text, a gray bar, then the rooms. It shows the whole-home word when
     * the plan has as many rooms as the map, otherwise the matched room names joined by 、. It
     * shows a failure text when there is no MapRoom or the map has no rooms. disableColor only
     * tints that failure text.
     */
    fun name(mapRoom: MapRoom?, disableColor: Int? = null): SpannableStringBuilder {
        val context = BaseApplication.getContext()
        val builder = SpannableStringBuilder()
        val prefix = ModeControlTypeEnum.valueOf(cleanMode).getString(context)
        builder.append(prefix)
        builder.append(" | ")
        // index is the position of the first bar in the builder, and the failure branch reuses it:
        // text after the bar starts at index + 2, past the trailing space.
        var index = builder.indexOf("|")
        builder.setSpan(
                ForegroundColorSpan(
                        ContextCompat.getColor(
                                context,
                                R.color.gray_600_CCCED7
                        )
                ),
                builder.indexOf("|"),
                index + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // This compares counts only, not room ids, so a plan with no rooms on a map with no rooms
        // still gets the whole-home label.
        if (mapRoom != null && mapRoom.roomItemList.size == roomSettings.size) {
            builder.append("全屋")
        } else if (mapRoom != null && mapRoom.roomItemList.isNotEmpty()) {
            // A setting whose roomId has no room on the map, or whose room has no name, adds
            // nothing. If none match, the label ends with the bar and a space.
            roomSettings.forEach {
                mapRoom.roomItemList.find { roomItem -> roomItem.roomId == it.roomId }?.name?.let { name ->
                    builder.append(name).append("、")
                }
            }
            // Drops the separator left after the last name.
            if (builder.endsWith("、")) builder.delete(builder.length - 1, builder.length)
        } else {
            builder.append("房间名称获取失败")
            disableColor?.let {
                // Example: a four-character mode gives "XXXX | " with the bar at index 4, so the
                // tint runs from 6, the first failure character, to the end.
                builder.setSpan(
                        ForegroundColorSpan(
                                disableColor
                        ),
                        index + 2,
                        builder.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
        return builder
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(cleanSchemeId)
        parcel.writeString(equipId)
        parcel.writeLong(mapId)
        parcel.writeInt(cleanMode)
        // The count goes before the items so that createFromParcel knows how many RoomCleanScheme
        // entries to read back.
        parcel.writeInt(roomSettings.size)
        roomSettings.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(if (isRunning) 1 else 0)
    }

    class Creator : Parcelable.Creator<CleanScheme> {
        override fun createFromParcel(`in`: Parcel): CleanScheme {
            val cleanSchemeId = `in`.readLong()
            // writeToParcel always writes a non-null equipId, but a null string read here throws.
            val equipId = `in`.readString()!!
            val mapId = `in`.readLong()
            val cleanMode = `in`.readInt()
            val size = `in`.readInt()
            val cleanSchemeList = ArrayList<RoomCleanScheme>(size)
            var i = size
            while (i != 0) {
                cleanSchemeList.add(RoomCleanScheme.CREATOR.createFromParcel(`in`))
                i--
            }
            // Booleans are stored as the ints 1 and 0, and any nonzero value reads as true.
            val isSelected: Boolean = `in`.readInt() != 0
            val isRunning: Boolean = `in`.readInt() != 0
            return CleanScheme(
                    cleanSchemeId,
                    equipId,
                    mapId,
                    cleanMode,
                    cleanSchemeList,
                    isSelected,
                    isRunning
            )
        }

        override fun newArray(i: Int): Array<CleanScheme?> {
            return arrayOfNulls(i)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CleanScheme> = Creator()
    }
}
