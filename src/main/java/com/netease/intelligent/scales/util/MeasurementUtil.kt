/*
 * Stores scale measurements and history records as EquipData for the scale's user, and removes
 * stored records. Adding looks up the focused equipment's scale user and rewrites the JSON result
 * with the profile height and a BMI. It then sets the equipment type from the product, copies the
 * weight to the profile, offsets createTime within its minute, and saves. Removing loads the
 * record and resets the profile weight from the newest other record of the same product type. It
 * then deletes the record.
 */
package com.netease.intelligent.scales.util

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.model.NullResponseException
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.api.handleListResponse
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import com.netease.intelligent.scales.translator.EquipDataHistoryObjectEntryTranslator
import com.netease.intelligent.scales.translator.EquipDataObjectEntryTranslator
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

object MeasurementUtil {
    /**
     * 添加 BIA 测量数据
     *
     * @param measurement [BIAMeasurementTransportObject]
     * @return [Observable]
     */
    fun addBIAMeasurement(measurement: BIAMeasurementTransportObject): Observable<EquipData> =
        addEquipData(EquipDataObjectEntryTranslator.toEntity(measurement), measurement.userId.toString())

    /**
     * 添加历史数据
     *
     * @param history [HistoryTransportObject]
     * @return [Observable]
     */
    fun addHistory(history: HistoryTransportObject): Observable<EquipData> =
        addEquipData(EquipDataHistoryObjectEntryTranslator.toEntity(history), history.userId.toString())

    /**
     * 添加测量数据
     *
     * @param equipData [EquipData]
     * @param equipUserId 秤用户 ID
     * @return [Observable]
     */
    private fun addEquipData(equipData: EquipData, equipUserId: String): Observable<EquipData> =
        ScalesManager.getFocusEquip()
            .flatMap {
                // The equipUserId parsed from the transport object is matched against users of the
                // focused equipment.
                EquipUserPresenter.getUserByEquipUserId(it.id, equipUserId)
            }
            .subscribeOn(Schedulers.newThread())
            .onErrorResumeNext(Function { e: Throwable ->
                if (e is NullResponseException)
                    // A missing scale user completes the stream without emitting, so nothing is
                    // saved and no later step runs; every other error is rethrown.
                    return@Function Observable.empty<EquipUser>()
                else
                    throw e
            })
            .doOnNext { equipUser ->
                with(GsonUtil.gson) {
                    // If the stored result does not parse to an object, this step leaves
                    // equipData.result as it is.
                    fromJson<EquipDataResult>(equipData.result, object : TypeToken<EquipDataResult>() {}.type)
                }?.let { result ->
                    val height = (equipUser.userProfileRelation.target as? UserProfile)?.height
                    // A zero, negative or absent profile height keeps the measured values.
                    // Otherwise BMI takes height / 10 and weight / 1000f, so a height of 1750 and
                    // a weight of 70000 pass 175 and 70.0.
                    if (height != null && height > 0) {
                        result.height = height
                        result.BMI = ComputeUtil.computeBMI(height / 10, result.weight / 1000f)
                    }
                    // The result is written back so that the later steps, and the saved record,
                    // read the updated height and BMI.
                    equipData.result = GsonUtil.gson.toJson(result)
                }
            }
            .flatMap {
                // The product only sets equipType; the map hands the equip user on to the next
                // step.
                ProductPresenter.getProductById(ScalesConfig.productId).doOnNext { product ->
                    equipData.equipType = product.type
                }.map { _ -> it }
            }
            .flatMap {
                with(GsonUtil.gson) {
                    // The result is parsed again; if it or the profile is missing, the equip user
                    // is passed on without a profile update.
                    fromJson<EquipDataResult>(equipData.result, object : TypeToken<EquipDataResult>() {}.type)
                }?.let { result ->
                    (it.userProfileRelation.target as? UserProfile)?.let { user ->
                        user.weight = result.weight
                        // The profile takes this measurement's weight before the record itself is
                        // stored.
                        UserPresenter.updateUser(user)
                    }
                }?.map { user -> it } ?: Observable.just(it)
            }
            .flatMap {
                val dividedUnit = 1000L * 60
                // Records of this user that share the minute shift createTime by their count, so
                // same-minute records stay distinct. With createTime 125000 (minute 2) and two
                // stored records in minute 2, it becomes 125002.
                val unidentifiableTime = equipData.createTime / dividedUnit

                EquipDataPresenter.get(ScalesConfig.productId)
                    .getEquipData(it.id)
                    .map { list ->
                        list.count { data -> data.createTime / dividedUnit == unidentifiableTime }
                    }
                    .doOnNext { count ->
                        equipData.createTime += count
                    }
                    .map { _ -> it }
            }
            .flatMap {
                // Saving happens last, after the result, type and createTime have all been
                // adjusted.
                EquipDataPresenter.get(ScalesConfig.productId).addEquipData(equipData, it)
            }

    /**
     * 移除测量数据
     *
     * @param id 测量数据 ID
     * @return [Observable]
     */
    fun removeEquipData(id: String): Observable<EquipData> =
        EquipDataManager.get(id)
            .subscribeOn(Schedulers.io())
            .handleItemResponse()
            .flatMap { equipData ->
                ProductPresenter.getProductById(ScalesConfig.productId)
                    .flatMap { product ->
                        EquipDataManager.getByUserProfileIdAndEquipType(
                            equipData.userProfileId,
                            product.type,
                            0,
                            2,
                            Order.DESC
                        )
                    }
                    .handleListResponse()
                    .flatMap { dataList ->
                        val user = (equipData.equipUserRelation.target as EquipUser)
                            .userProfileRelation.target as? UserProfile

                        // Two records are fetched newest first, because the newest may be the one
                        // being removed. The second then supplies the weight. A profile-less user
                        // skips the update and passes the record on.
                        user?.let {
                            // The weight comes from the newest record of this profile and product
                            // type other than the removed one, or null when none exists.
                            it.weight = dataList.firstOrNull { data -> data.id != equipData.id }?.let { data ->
                                with(GsonUtil.gson) {
                                    // The weight is null if that record's result does not parse.
                                    fromJson<EquipDataResult>(data.result, object : TypeToken<EquipDataResult>() {}.type)
                                }?.weight
                            }
                            // The update's emission is mapped back to the removed record, so the
                            // final step deletes it only after the profile is saved.
                            UserPresenter.updateUser(it)
                        }?.map { equipData } ?: Observable.just(equipData)
                    }
            }
            .flatMap { equipData ->
                EquipDataPresenter.get(ScalesConfig.productId)
                    .removeEquipData(equipData)
            }
}
