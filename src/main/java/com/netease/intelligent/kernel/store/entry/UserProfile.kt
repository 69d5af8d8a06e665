/*
 * Holds one user's profile, implements Entity, and passes it between Android components as a
 * Parcelable. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them, or values land in the wrong properties. The nullable numeric fields travel as boxed values
 * so that null survives the round trip. The completeness checks treat null and -1 as unset, and
 * together they decide infoComplete.
 */
package com.netease.intelligent.kernel.store.entry

import android.os.Parcel
import android.os.Parcelable
import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.kernel.store.database.Entity

class UserProfile : Entity, Parcelable {

    companion object {
        val USER_TYPE_DEFAULT = 0//游客
        val USER_TYPE_MAIN = 1//主睡眠
        val USER_TYPE_FAMILY = 2//其他家庭成员

        val GENDER_GIRL = 0//小姐姐
        val GENDER_BOY = 1//小哥哥

        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfile> {
            override fun createFromParcel(parcel: Parcel): UserProfile {
                return UserProfile(parcel)
            }

            override fun newArray(size: Int): Array<UserProfile?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A new instance takes its id from MyUUID.get(), and the Parcel constructor then overwrites
     * it.
     */
    var id: String = MyUUID.get()

    var name: String = ""

    /**
     * The default of -1 matches neither gender constant, so genderComplete stays false until a
     * gender is set.
     */
    var gender: Int? = -1 //GENDER_GIRL or GENDER_BOY

    //时间戳
    var birthday: Long? = -1

    var weight: Int? = -1
    var targetWeight: Int? = 0


    var height: Int? = -1

    var createTime: Long = -1L
    var updateTime: Long = -1L

    var avatar: String = ""

    var rid: Long = 0L

    @JvmField
    var isDeleted: Boolean = false

    var userType: Int = 0

    constructor()

    /**
     * Weight and targetWeight are not checked here.
     */
    fun infoComplete(): Boolean {
        return nameComplete() && birthdayComplete() && heightComplete() && genderComplete()
    }

    fun birthdayComplete(): Boolean {
        // A birthday of 0 counts as set; only null and -1 count as missing.
        return birthday != null && birthday != -1L
    }

    fun heightComplete(): Boolean {
        return height != null && height != -1
    }

    fun genderComplete(): Boolean {
        return gender == GENDER_GIRL || gender == GENDER_BOY
    }

    fun nameComplete(): Boolean {
        // A whitespace-only name such as "  " counts as missing.
        return name.isNotBlank()
    }

    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        rid = parcel.readLong()
        isDeleted = parcel.readByte() != 0.toByte()
        name = parcel.readString() ?: ""
        userType = parcel.readInt()
        // readValue returns null where writeValue wrote null, and as? also yields null if the
        // value has another type.
        gender = parcel.readValue(Int::class.java.classLoader) as? Int
        birthday = parcel.readValue(Long::class.java.classLoader) as? Long
        weight = parcel.readValue(Int::class.java.classLoader) as? Int
        targetWeight = parcel.readValue(Int::class.java.classLoader) as? Int
        height = parcel.readValue(Int::class.java.classLoader) as? Int
        createTime = parcel.readLong()
        updateTime = parcel.readLong()
        avatar = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(rid)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeString(name)
        parcel.writeInt(userType)
        // writeValue keeps the null state of these nullable fields, which writeInt and writeLong
        // could not.
        parcel.writeValue(gender)
        parcel.writeValue(birthday)
        parcel.writeValue(weight)
        parcel.writeValue(targetWeight)
        parcel.writeValue(height)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }


}
