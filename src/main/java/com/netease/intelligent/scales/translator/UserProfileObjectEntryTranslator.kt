/*
 * Maps a UserProfile to and from a UserTransportObject, scaling height by 10 and weight by 100 and
 * exchanging a birthday for an age.
 */
package com.netease.intelligent.scales.translator

import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.util.ComputeUtil

object UserProfileObjectEntryTranslator : ObjectEntityTranslator<UserTransportObject, UserProfile> {

    override fun toObject(entity: UserProfile): UserTransportObject {
        // Weight is divided by 100 and height by 10, e.g. 65400 becomes 654 (tenths of a kilogram);
        // the id is always 0 and the unit always Kg.
        return UserTransportObject(
            id = 0,
            height = entity.height?.div(10) ?: 0,
            age = ComputeUtil.computeAge(entity.birthday),
            sex = Sex.valueOf(entity.gender ?: 0) ?: Sex.Female,
            weightUnit = WeightUnit.Kg,
            weight = entity.weight?.div(100) ?: 0
        )
    }

    /**
     * Height and weight are multiplied back, so 654 becomes 65400. The age becomes a birthday
     * through ComputeUtil, and the transport id and weight unit are not kept.
     */
    override fun toEntity(aObject: UserTransportObject): UserProfile {
        return UserProfile().apply {
            height = aObject.height * 10
            birthday = ComputeUtil.computeBirthday(aObject.age)
            // Sex is stored as its numeric value, which toObject turns back into a Sex through
            // Sex.valueOf.
            gender = aObject.sex.value
            weight = aObject.weight * 100
        }
    }

}
