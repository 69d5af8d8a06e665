/*
 * Defines what a measurement indicator gives the result views: an icon, a name, a value and its
 * text, a unit, a level, a range and a description, with subclasses supplying each one. The
 * constructor reads gender, age and weight from the user's profile once, so subclasses use them as
 * fixed fields. canShared is a mutable flag that the result item toggles.
 */
package com.netease.intelligent.scales.modules.measure.standard

import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.util.ComputeUtil
import java.io.Serializable

abstract class StandardParser(
    user: EquipUser?,
    var equipDataResult: EquipDataResult
) {


    /**
     * Null when the user or its profile relation is null. The three fields below then fall back to
     * their defaults.
     */
    private val userProfile: UserProfile? = user?.userProfileRelation?.target                  //用户资料
    /**
     * A missing gender is passed to Sex.valueOf as -1.
     */
    protected val sex = Sex.valueOf(userProfile?.gender ?: -1)   //性别
    protected val age = ComputeUtil.computeAge(userProfile?.birthday)    //计算年纪
    /**
     * Defaults to 0 when there is no profile.
     */
    protected val weight = userProfile?.weight ?: 0 //体重
    var canShared = true

    abstract fun getShowIcon(): Int             //展示ICON 名称
    abstract fun getShowName(): String      //展示 名称
    abstract fun getValue(): Float              //展示 数据
    abstract fun getShowValue(): String         //Value转化的字符串
    abstract fun getUnit(): String              //单位
    /**
     * A null level means the result item shows no level badge.
     */
    abstract fun getLevel(data: EquipDataResult): Level?     //等级
    open fun isFineHigherNormal(): Boolean = false      //超标时是否视为正常

    abstract fun isStandard(): Boolean  //是否具备标准

    abstract fun getRange(): Array<Float>?          //获取标准数据的范围
    abstract fun getCriticalValues(): Array<Float>?         //获取标准临界上下限
    abstract fun getTrendName(): String?    //获取趋势的对应Key
    abstract fun getDesc(): String //描述

    enum class DisplayLevel {
        Low, Normal, High,
    }

    /**
     * The sign of value picks the display level: 0 gives Normal, a negative value gives Low and a
     * positive one gives High. For example, -1 gives Low and 2 gives High.
     */
    class Level(val value: Int, val title: String) : Serializable {
        val displayLevel: DisplayLevel
            get() {
                return if (value == 0) DisplayLevel.Normal else {
                    if (value < 0) DisplayLevel.Low else if (value > 0) DisplayLevel.High
                    else DisplayLevel.Normal
                }
            }
    }


}
