/*
 * Converts between a stored EquipData row and a BIAMeasurementTransportObject, parsing the JSON
 * result column on read and rebuilding it on write. Weights are divided by 100 on read and
 * multiplied by 100 on write. Body water rate is multiplied by 10 and truncated to an Int, so
 * 55.37 reads as 553 and is written back as 55.3. BMR is divided by 1000.
 */
package com.netease.intelligent.scales.translator

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.util.ComputeUtil
import java.util.Date

/**
 * @description <p>描述: 设备数据转换</p>
 */
object EquipDataObjectEntryTranslator : ObjectEntityTranslator<BIAMeasurementTransportObject, EquipData> {

    /**
     * A null parse or an absent field gives 0, and the object's time is taken from updateTime
     * rather than createTime.
     */
    override fun toObject(entity: EquipData): BIAMeasurementTransportObject {
        val result = GsonUtil.gson.fromJson<EquipDataResult>(
            entity.result,
            object : TypeToken<EquipDataResult>() {

            }.type
        )

        return BIAMeasurementTransportObject(
            userId = 0,
            weight = result?.weight?.div(100) ?: 0,
            bodyAge = result?.bodyAge ?: 0,
            fatLevel = result?.fatLevel ?: 0,
            boneWeight = result?.boneWeight?.div(100) ?: 0,
            muscleWeight = result?.boneMuscleWeight?.div(100) ?: 0,
            bodyWaterRate = result?.bodyWaterRate?.times(10)?.toInt() ?: 0,
            BMR = result?.BMR?.div(1000)?.toInt() ?: 0,
            fatWeight = result?.fatWeight?.div(100) ?: 0,
            time = Date(entity.updateTime),
            bodyType = result?.bodyType ?: 0,
            bodyScore = result?.bodyScore ?: 0
        )
    }

    override fun toEntity(aObject: BIAMeasurementTransportObject): EquipData {
        // The fat ratio is recomputed from fat weight and weight because the object has no field
        // for it.
        val fatRadio = ComputeUtil.computeFatRadio(aObject.fatWeight.toFloat(), aObject.weight.toFloat())

        // The heart rate, the fourteenth argument, is written as 0 because this object carries
        // none. The second and third arguments are also fixed.
        val equipDataResult = EquipDataResult(
            aObject.weight * 100,
            0,
            .0f,
            fatRadio,
            aObject.bodyAge,
            aObject.fatLevel,
            aObject.boneWeight * 100,
            aObject.muscleWeight * 100,
            aObject.bodyWaterRate / 10f,
            aObject.BMR * 1000L,
            aObject.fatWeight * 100,
            aObject.bodyType,
            aObject.bodyScore,
            0,
            aObject.muscleWeight * 100
        )

        return EquipData().apply {
            result = GsonUtil.gson.toJson(equipDataResult)
            createTime = aObject.time?.time ?: Date().time
            updateTime = aObject.time?.time ?: Date().time
        }
    }
}
