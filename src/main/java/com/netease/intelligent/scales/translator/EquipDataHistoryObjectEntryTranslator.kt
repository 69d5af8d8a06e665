/*
 * Converts between a stored EquipData row, whose result column holds an EquipDataResult as JSON,
 * and a HistoryTransportObject. toObject parses the JSON and scales fields down into integers.
 * toEntity scales them back up, recomputes the fat ratio and serializes the result. The two
 * directions use matching factors, so a weight of 654 is stored as 65400 and read back as 654.
 */
package com.netease.intelligent.scales.translator

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import com.netease.intelligent.scales.util.ComputeUtil
import java.util.Date

object EquipDataHistoryObjectEntryTranslator : ObjectEntityTranslator<HistoryTransportObject, EquipData> {

    /**
     * A null parse or an absent field becomes 0, userId is always 0, and time comes from
     * updateTime rather than createTime.
     */
    override fun toObject(entity: EquipData): HistoryTransportObject {
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
                entity.result,
                object : TypeToken<EquipDataResult>() {

                }.type)

        return HistoryTransportObject(
                userId = 0,
                weight = result?.weight?.div(100) ?: 0,
                bodyAge = result?.bodyAge ?: 0,
                fatLevel = result?.fatLevel ?: 0,
                boneWeight = result?.boneWeight?.div(100) ?: 0,
                muscleWeight = result?.boneMuscleWeight?.div(100) ?: 0,
                bodyWater = result?.bodyWaterRate?.times(10)?.toInt() ?: 0,
                BMR = result?.BMR?.div(1000)?.toInt() ?: 0,
                fatWeight = result?.fatWeight?.div(100) ?: 0,
                heartRate = result?.heartRate ?: 0,
                time = Date(entity.updateTime),
                bodyType = result?.bodyType ?: 0,
                score = result?.bodyScore ?: 0
        )
    }

    override fun toEntity(aObject: HistoryTransportObject): EquipData {
        // The transport object has no fat ratio field, so the ratio is derived from fat weight and
        // total weight.
        val fatRadio = ComputeUtil.computeFatRadio(aObject.fatWeight.toFloat(), aObject.weight.toFloat())

        // Arguments are positional: the second and third are fixed at 0 and 0f, and muscleWeight *
        // 100 is passed twice.
        val equipDataResult = EquipDataResult(
                aObject.weight * 100,
                0,
                .0f,
                fatRadio,
                aObject.bodyAge,
                aObject.fatLevel,
                aObject.boneWeight * 100,
                aObject.muscleWeight * 100,
                aObject.bodyWater / 10f,
                aObject.BMR * 1000L,
                aObject.fatWeight * 100,
                aObject.bodyType,
                aObject.score,
                aObject.heartRate,
                aObject.muscleWeight * 100
        )

        // Both timestamps take the object's time, or the current time when it is null.
        return EquipData().apply {
            result = GsonUtil.gson.toJson(equipDataResult)
            createTime = aObject.time?.time ?: Date().time
            updateTime = aObject.time?.time ?: Date().time
        }
    }

}
