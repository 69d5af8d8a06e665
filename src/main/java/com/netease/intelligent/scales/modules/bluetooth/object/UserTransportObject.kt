/*
 * Describes a user's profile as a serializable TransportObject: id, height, age, sex, preferred
 * weight unit and weight. Its equals and hashCode use the same six properties.
 */
package com.netease.intelligent.scales.modules.bluetooth.`object`

import java.io.Serializable

data class UserTransportObject(var id: Long,
                               var height: Int,
                               var age: Int,
                               var sex: Sex,
                               var weightUnit: WeightUnit,
                               var weight: Int) : TransportObject, Serializable {
    override fun toString(): String {
        return """
        id: $id
        height: $height
        age: $age
        sex: ${sex.name}
        weightUnit: ${weightUnit.name}
        weight: $weight
        """
    }

    /**
     * Two instances are equal when all six properties match. The enum properties are compared by
     * constant.
     */
    override fun equals(other: Any?): Boolean {
        if (other is UserTransportObject) {
            return id == other.id &&
                    height == other.height &&
                    age == other.age &&
                    sex == other.sex &&
                    weightUnit == other.weightUnit &&
                    weight == other.weight
        }
        // Here other is not this type, so Any's reference check returns false, including when
        // other is null.
        return super.equals(other)
    }

    /**
     * Combines the fields with a multiplier of 31. Enum hash codes are identity based, so the
     * result can differ between process runs.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + height
        result = 31 * result + age
        result = 31 * result + sex.hashCode()
        result = 31 * result + weightUnit.hashCode()
        result = 31 * result + weight
        return result
    }
}
