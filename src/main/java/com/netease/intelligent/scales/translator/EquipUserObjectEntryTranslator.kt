/*
 * Converts between an EquipUser and a UserTransportObject. toObject combines the linked
 * UserProfile, which supplies age, height, sex and weight, with the ext JSON, which supplies the
 * weight unit. toEntity writes back only the weight unit and the id.
 */
package com.netease.intelligent.scales.translator

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.model.EquipUserExt
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.util.ComputeUtil

/**
 * @description <p>描述: 用户数据转换</p>
 */
object EquipUserObjectEntryTranslator : ObjectEntityTranslator<UserTransportObject, EquipUser> {

    override fun toObject(entity: EquipUser): UserTransportObject {
        // The relation target may be absent. Age is then computed from a possibly null birthday,
        // height and weight fall back to 0, and sex falls back to Female.
        val userProfile = (entity.userProfileRelation.target as UserProfile?)
        val ext = GsonUtil.gson.fromJson<EquipUserExt>(
                entity.ext,
                object : TypeToken<EquipUserExt>() {

                }.type)

        // A non-numeric equipUserId becomes id 0, and a missing ext or unit becomes Kg.
        return UserTransportObject(
                age = ComputeUtil.computeAge(userProfile?.birthday),
                id = entity.equipUserId.toLongOrNull() ?: 0,
                height = userProfile?.height?.div(10) ?: 0,
                sex = Sex.valueOf(userProfile?.gender ?: 0) ?: Sex.Female,
                weightUnit = ext?.weightUnit ?: WeightUnit.Kg,
                weight = userProfile?.weight?.div(100) ?: 0
        )
    }

    override fun toEntity(aObject: UserTransportObject): EquipUser {
        val equipUserExt = EquipUserExt(weightUnit = aObject.weightUnit)
        return EquipUser().apply {
            ext = GsonUtil.gson.toJson(equipUserExt)
            equipUserId = aObject.id.toString()
        }
    }
}
