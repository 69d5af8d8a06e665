/*
 * Shows a small clickable banner with the sweeper's next scheduled cleaning, or a "not set"
 * message, and opens the schedule settings screen when tapped. setData is the single entry point.
 * It first decides from the device's work mode and charge state whether the banner may appear at
 * all. It then expands each enabled schedule's weekday bitmask into per-weekday TimeData lists in
 * mGroupByWeekdayMap and sorts each list by dayTime. Finally it searches forward from today,
 * wrapping to next week only for repeating entries. The map is cleared at the start of every
 * setData call, so it reflects only the latest data.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.setting.SettingScheduleActivity
import com.netease.intelligent.sweeper.util.SweeperUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class OrderToast : LinearLayout {
    
    private val mText: TextView by bindView(R.id.text)
    
    private lateinit var mContext: Context
    
    private var mSweeperDeviceData: SweeperDeviceData? = null
    
    private var mSweeperScheduleData: SweeperScheduleData? = null
    
    private var mTitleDesc = ""
    
    /**
     * Lazily built 24-hour hour:minute formatter, used only for the time part of the next-plan
     * text.
     */
    private val mDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("HH:mm")
    }
    
    /**
     * Keyed by weekday index 0 (Sunday) to 6 (Saturday), the same scale as WeekDays and
     * currentDay; buildTimeList fills it, and setData sorts each list ascending by dayTime before
     * searching it.
     */
    private val mGroupByWeekdayMap = HashMap<Int, ArrayList<TimeData>>()

    constructor(context: Context?): this(context, null) {
        // 空构造
    }

    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0) {
        // 空构造
    }

    /**
     * Both shorter constructors funnel here, so initView runs once per instance whichever
     * constructor inflation uses.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initView(context)
    }
    
    private fun initView(context: Context?) {
        // A null context throws here; the click handler later needs mContext to start the settings
        // activity.
        mContext = context!!
        
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // wrap-content params below apply instead.
        val toastView = LayoutInflater.from(context).inflate(R.layout.sweeper_order_toast_layout, null)
        
        val layout = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addView(toastView, layout)
        
        // Tapping anywhere on the inflated content opens the schedule settings screen.
        toastView.setOnClickListener { 
            mContext.startActivity(SettingScheduleActivity.buildIntent(mContext))
        }
    }
    
    companion object {
        /**
         * Index 0 is Sunday, the same convention as currentDay and the bit positions produced by
         * getWeekDayIntArray.
         */
        val WeekDays = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    }
    
    /**
     * If deviceData is null the whole let block is skipped, so neither the text nor the visibility
     * changes.
     */
    fun setData(scheduleData: SweeperScheduleData?, deviceData: SweeperDeviceData?) {
        mSweeperScheduleData = scheduleData
        mSweeperDeviceData = deviceData

        mGroupByWeekdayMap.clear()
        
        mSweeperDeviceData?.let {
            val workModeEnum = it.workMode
            val chargeStatusEnum = it.chargeStatus
            val faultStatusEnum = it.faultCode

            // The banner is allowed only while the robot is free in one of the three modes, or has
            // finished, returned and is currently charging; every other state hides it and
            // returns.
            if (workModeEnum == WorkModeEnum.Auto_Free
                || workModeEnum == WorkModeEnum.Side_Free
                || workModeEnum == WorkModeEnum.Mop_Free
                || (workModeEnum == WorkModeEnum.Auto_Complete_Recharge
                        && chargeStatusEnum == ChargeStatusEnum.Charging)
                || (workModeEnum == WorkModeEnum.Side_Complete_Recharge
                        && chargeStatusEnum == ChargeStatusEnum.Charging)
                || (workModeEnum == WorkModeEnum.Mop_Complete_Recharge
                        && chargeStatusEnum == ChargeStatusEnum.Charging)) {
                // 正常(正在充电，待机)
                visibility = View.VISIBLE
                
                // Room cleaning hides the banner even in an allowed mode.
                if (it.isRoomCleaningStatus) {
                    visibility = View.GONE

                    return
                }
            } else {
                // 其他状态不显示
                visibility = View.GONE

                return
            }

            // The flag defaults to true when it was never stored, so with no saved value the empty
            // cases below hide the banner instead of showing the not-set text.
            val isFirst = SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).getBooleanFiled("FIRST_ENTER_SWEEPER_HOME_PAGE", true)

            // With an empty order list and a non-first entry, the not-set text is shown; with no
            // schedule data at all, the banner stays hidden.
            if (mSweeperDeviceData == null || mSweeperScheduleData == null || mSweeperScheduleData?.orderList.isNullOrEmpty()) {
                if (isFirst) {
                    visibility = View.GONE
                }else if (mSweeperScheduleData != null){
                    mText.text = resources.getString(R.string.sweeper_order_not_set)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                return
            }
            
            if (mSweeperScheduleData == null) {
                return
            }
            
            // 获取当前时间
            val date = Date(System.currentTimeMillis())
            
            // 获取时间
            val calendar = Calendar.getInstance()
            calendar.time = date
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives
            // 0 to 6; for example, Wednesday's 4 becomes 3.
            var currentDay = calendar.get(Calendar.DAY_OF_WEEK) -1
            if (currentDay < 0) {
                currentDay = 0
            }
            
            // This value is compared with each schedule's dayTime, so both must come from the same
            // SweeperUtil minute scale.
            val minute = SweeperUtil.calendarToMinute(calendar)

            var showMinute = 0
            var nextPlanPosition = 0
            var needSetDesc = false
            // The distance stays -1 when a match is found only by wrapping to next week, which
            // makes the title fall back to a weekday name.
            var nextPlanDistance = -1
            val schedules = mSweeperScheduleData?.orderList

            if (schedules != null && schedules.isNotEmpty()) {
                for (schedule in schedules) {
                    // Schedules whose enable is anything other than 1 contribute nothing.
                    if (schedule.enable == 1) {
                        val weekDayArr = getWeekDayIntArray(schedule.weekday)
                        
                        // Repeating schedules go under every selected weekday, one-time schedules
                        // only under today and later days, and repeat values other than 0 or 1 are
                        // ignored.
                        if (schedule.repeat == 1) {
                            // 重复执行，插入到每个选中的星期
                            for (index in weekDayArr.indices) {
                                val day = weekDayArr[index]
                                
                                if (day == 1) {
                                    buildTimeList(index, schedule)
                                }
                            }
                        } else if (schedule.repeat == 0) {
                            // 仅执行一次
                            for (index in weekDayArr.indices) {
                                val day = weekDayArr[index]
                                
                                // For example, on Wednesday (3) a one-time schedule selecting
                                // Monday and Friday is added only under key 5, because Monday has
                                // already passed.
                                if (index >= currentDay && day == 1) {
                                    buildTimeList(index, schedule)
                                }
                            }
                        }
                    }
                }
                
                for (entry in mGroupByWeekdayMap.entries) {
                    val timeDataList = entry.value
                    // This is an exchange sort of each list by ascending dayTime; a list with a
                    // single entry gives size 0 and skips the loop.
                    val size = timeDataList.size -1
                    
                    for (index2 in 0 until size) {
                        for (index3 in index2 +1 until timeDataList.size) {
                            val data = timeDataList[index2]
                            val data2 = timeDataList[index3]
                            
                            if (data.dayTime > data2.dayTime) {
                                timeDataList[index3] = data
                                timeDataList[index2] = data2
                            }
                        }
                    }
                }
                
                // 查找出离当前最近的时间
                for (index in currentDay..6) {
                    val timeDataList = mGroupByWeekdayMap[index] ?: continue
                    
                    for (data in timeDataList) {
                        // Because the lists are sorted, the first entry today at or after now, or
                        // the first entry on any later day, is the nearest upcoming one.
                        if ((index == currentDay && data.dayTime >= minute) 
                            || index > currentDay) {
                            needSetDesc = true
                            showMinute = data.dayTime 
                            // The distance is the day offset: today 3 with a match on 5 gives 2,
                            // which is shown as the weekday name.
                            nextPlanDistance = Math.abs(index - currentDay)
                            L.debug("devtag", "showMinute---1->$showMinute")
                            nextPlanPosition = index
                            
                            break
                        }
                    }
                    if (needSetDesc) {
                        break
                    }
                }

                // Nothing is left this week, so look from Sunday up to today for the earliest
                // repeating entry, which next runs next week; any of today's entries reaching here
                // are already past.
                if (!needSetDesc) {
                    run {
                        for (index in 0..currentDay) {
                            val timeDataList = mGroupByWeekdayMap[index] ?: continue

                            for (data in timeDataList) {
                                if (data.repeat == 1) {
                                    needSetDesc = true
                                    showMinute = data.dayTime

                                    // 需要计算一下是否是否是下周天了，不是明天直接用当前的周放
                                    if (currentDay == 6 && index == 0) {
                                        nextPlanDistance = 1
                                    }
                                    nextPlanPosition = index

                                    // Leaving the run block ends both loops at the first match.
                                    return@run
                                }
                            }
                        }
                    }
                }
            }
            
            L.debug("devtag", "showMinute---2->$showMinute")
            
            // No upcoming entry was found, so hide the banner on first entry and otherwise show
            // the not-set text.
            if (!needSetDesc) {
                if (isFirst) {
                    visibility = View.GONE
                } else {
                    mText.text = resources.getString(R.string.sweeper_order_not_set)
                    visibility = View.VISIBLE
                }
                
                return
            }

            // 相隔 0 天为今天，1 天为明天，其余显示星期几
            mTitleDesc = if (nextPlanDistance == 0) {
                "今天"
            } else if (nextPlanDistance == 1) {
                "明天"
            } else {
                WeekDays[nextPlanPosition]
            }

            visibility = View.VISIBLE
            
            val hintDesc = resources.getString(R.string.sweeper_order_hint)
            // The hint resource takes the day title and the formatted time; showMinute is turned
            // back into a Calendar by SweeperUtil before formatting.
            val descText = String.format(hintDesc, mTitleDesc, mDateFormat.format(SweeperUtil.minuteToCalendar(showMinute).time))
            
            mText.text = descText
        }
    }

    /**
     * Creates the weekday's list on first use, then appends a copy of the schedule's dayTime and
     * repeat flag.
     */
    private fun buildTimeList(index: Int, schedule: SweeperScheduleData.SweeperSchedule) {

        var timeDataList = mGroupByWeekdayMap[index]
        
        if (timeDataList == null) {
            timeDataList = ArrayList()
            
            mGroupByWeekdayMap[index] = timeDataList
        }
        
        val temp = TimeData()
        temp.dayTime = schedule.dayTime
        temp.repeat = schedule.repeat
        
        timeDataList.add(temp)
    }
    
    /**
     * Holds only what the search needs: dayTime for ordering and comparison with now, and repeat
     * to decide whether an entry may wrap to next week.
     */
    class TimeData {
        
        var dayTime: Int = 0
        var repeat: Int = 0
    }
    
    /**
     * Turns a weekday bitmask into seven 0/1 flags where index i is bit i; for example, 5 is
     * binary 101, giving Sunday and Tuesday as [1,0,1,0,0,0,0].
     */
    private fun getWeekDayIntArray(weekday: Int): IntArray {
        val weekDayStr = Integer.toBinaryString(weekday).toCharArray().reversedArray()//注意：这里需要逆序，逆序后下标 0-6 依次对应星期日到星期六。
        val binaryArr =  IntArray(weekDayStr.size)
        
        for (index in binaryArr.indices) {
            binaryArr[index] = Integer.parseInt(weekDayStr[index].toString())
        }
        
        // Pads the flags with zeros up to seven entries; an input of 0 yields all zeros, so no day
        // is selected.
        val tempArr2 =  IntArray(7 - weekDayStr.size)
        val binaryArr2 =  IntArray(7)
        System.arraycopy(binaryArr, 0, binaryArr2, 0, binaryArr.size)
        System.arraycopy(tempArr2, 0, binaryArr2, binaryArr.size, tempArr2.size)
        
        return binaryArr2
    }
}
