/*
 * Shows a floating action panel over a sweeper map and decides, from the latest device data, which
 * of the reset button, the adjust button and the edit row (forbidden, spot, zone, room) are
 * visible and enabled. setData stores the data and the special control view, then runs updateView.
 * updateView applies its rules in layers: work mode, then fault code, then room cleaning, then the
 * special control view state. Each later layer overwrites the earlier ones. A single onClick
 * checks whether a memory map exists and then either forwards to OnHandleCallback or shows a
 * notify toast through the EventToastHelper.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.AreaCleanFlagEnum
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.util.EventToastHelper
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil

class FloatView : LinearLayout, View.OnClickListener {
    /**
     * This row holds the forbidden, spot, zone and room buttons. At the end of updateView, its
     * visibility together with the forbidden button's enabled state decides which forbidden
     * callback fires.
     */
    private val mEditLayout by bindView<View>(R.id.edit_layout)
    private val mReset by bindView<View>(R.id.reset_btn)
    private val mAdjust by bindView<View>(R.id.adjust_btn)
    private val mForbidden by bindView<View>(R.id.forbidden_btn)
    /**
     * The icon and text children are enabled and disabled together with their button through the
     * matching set*Enable helper, so the whole entry changes state at once.
     */
    private val mForbiddenIcon by bindView<View>(R.id.forbidden_icon)
    private val mForbiddenText by bindView<View>(R.id.forbidden_text)
    private val mSpot by bindView<View>(R.id.spot_btn)
    private val mSpotIcon by bindView<View>(R.id.spot_icon)
    private val mSpotText by bindView<View>(R.id.spot_text)
    private val mZone by bindView<View>(R.id.zone_btn)
    private val mZoneIcon by bindView<View>(R.id.zone_icon)
    private val mZoneText by bindView<View>(R.id.zone_text)
    /**
     * This layout is shown only under protocol version 2, and that choice also sets the height of
     * mMixFeatureLayout in updateView.
     */
    private val mRoomLayout by bindView<View>(R.id.room_layout)
    private val mRoom by bindView<View>(R.id.room_btn)
    private val mRoomIcon by bindView<View>(R.id.room_icon)
    private val mRoomText by bindView<View>(R.id.room_text)
    /**
     * showResetAndEdit shows this layout and showResetAndForbidden hides it. Its height is set to
     * 161 dp or 111 dp depending on whether the room layout is visible.
     */
    private val mMixFeatureLayout by bindView<View>(R.id.mix_feature_layout)
    private var mOnHandleCallback: OnHandleCallback? = null
    /**
     * This can be null. setData then skips updateView and leaves the previous visibility
     * untouched.
     */
    private var mSweeperDeviceData: SweeperDeviceData? = null
    private var mMemoryMaps: MemoryMaps? = null
    /**
     * This is assigned only in setData, before updateView reads it, so updateView must never run
     * before setData.
     */
    private lateinit var mSpecialControlView: SpecialControlView
    /**
     * This is assigned only by setOnHandleCallback. The toast paths in onClick read it, so clicks
     * that show a toast need that call to have happened first.
     */
    private lateinit var mEventToastHelper: EventToastHelper

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The one- and two-argument constructors delegate here, so every construction path
        // inflates the layout and wires the listeners.
        initView(context)
    }

    private fun initView(context: Context) {
        // The layout is inflated with a null root, so its own root params are not applied; the
        // params given here make it full width and wrap its height.
        addView(
            LayoutInflater.from(context).inflate(R.layout.sweeper_float_layout, null),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Only the six buttons get this listener, not their icons or texts; onClick tells them
        // apart by view id.
        mReset.setOnClickListener(this)
        mAdjust.setOnClickListener(this)
        mForbidden.setOnClickListener(this)
        mSpot.setOnClickListener(this)
        mZone.setOnClickListener(this)
        mRoom.setOnClickListener(this)
    }

    fun setOnHandleCallback(eventToastHelper: EventToastHelper, onHandleCallback: OnHandleCallback) {
        mEventToastHelper = eventToastHelper
        mOnHandleCallback = onHandleCallback
    }

    /**
     * Unlike the other show* helpers, this does not call enableAllButton or touch
     * mMixFeatureLayout. Earlier disabled states stay, but the edit row is hidden anyway.
     */
    private fun showResetOnly() {
        mReset.visibility = View.VISIBLE
        mEditLayout.visibility = View.GONE
        mAdjust.visibility = View.GONE
    }

    /**
     * Every entry is re-enabled first, so a 502 fault that disabled them on an earlier update does
     * not carry over.
     */
    private fun showResetAndEdit() {
        enableAllButton()
        mReset.visibility = View.VISIBLE
        mMixFeatureLayout.visibility = View.VISIBLE
        mEditLayout.visibility = View.VISIBLE
        mAdjust.visibility = View.GONE
    }

    /**
     * This is public, so callers can switch to reset-plus-adjust without a data update.
     */
    fun showResetAndAdjust() {
        enableAllButton()
        mReset.visibility = View.VISIBLE
        mEditLayout.visibility = View.GONE
        mAdjust.visibility = View.VISIBLE
    }

    /**
     * Used only for WorkModeEnum.Loading.
     */
    private fun showNothing() {
        mReset.visibility = View.GONE
        mEditLayout.visibility = View.GONE
        mAdjust.visibility = View.GONE
    }

    /**
     * The edit row is shown while mMixFeatureLayout is hidden. The callers then decide whether
     * forbidden stays enabled.
     */
    private fun showResetAndForbidden() {
        enableAllButton()
        mReset.visibility = View.VISIBLE
        mMixFeatureLayout.visibility = View.GONE
        mEditLayout.visibility = View.VISIBLE
        mAdjust.visibility = View.GONE
    }

    /**
     * Nothing in this class disables mAdjust, so setting it to enabled here only restores its
     * default state.
     */
    private fun enableAllButton() {
        mForbidden.isEnabled = true
        setForbiddenEnable(true)
        setSpotEnable(true)
        setZoneEnable(true)
        setRoomEnable(true)
        mAdjust.isEnabled = true
    }

    /**
     * Only the edit row is hidden. Enable states are kept and no forbidden callback fires, and the
     * next updateView may show the row again.
     */
    fun hideEditLayout() {
        mEditLayout.visibility = View.GONE
    }

    fun setData(
        sweeperDeviceData: SweeperDeviceData?,
        memoryMaps: MemoryMaps?,
        specialControlView: SpecialControlView
    ) {
        mSweeperDeviceData = sweeperDeviceData
        mMemoryMaps = memoryMaps
        mSpecialControlView = specialControlView
        // The memory maps and the special control view are still stored even when the device data
        // is null, so onClick can use them later.
        if (mSweeperDeviceData != null) {
            updateView()
        }
    }

    private fun updateView() {

        // Work mode sets the base layout. For example, Auto_Free gives reset plus the edit row,
        // with forbidden enabled only under protocol version 2.
        when (mSweeperDeviceData?.workMode) {
            WorkModeEnum.Loading -> {
                showNothing()
            }
            WorkModeEnum.Auto_Free -> {
                showResetAndEdit()
                handleForbiddenByProtocolVersion()
            }
            // No handleForbiddenByProtocolVersion call is made here, so forbidden stays enabled by
            // enableAllButton under any protocol.
            WorkModeEnum.Auto_Pause -> {
                showResetAndEdit()
            }
            WorkModeEnum.Spot_Free, WorkModeEnum.Zone_Free -> {
                showResetAndAdjust()
            }
            WorkModeEnum.Side_Free, WorkModeEnum.Mop_Free -> {
                showResetAndForbidden()
                handleForbiddenByProtocolVersion()
            }
            WorkModeEnum.Recharge -> {
                showResetOnly()
            }
            WorkModeEnum.Spot_Complete_Recharge,
            WorkModeEnum.Auto_Complete_Recharge,
            WorkModeEnum.Side_Complete_Recharge,
            WorkModeEnum.Zone_Complete_Recharge,
            WorkModeEnum.Mop_Complete_Recharge -> {
                showResetOnly()
            }
            // Active, paused and breakpoint states of the auto, side, mop and scheme modes show
            // the forbidden row, gated by protocol version.
            WorkModeEnum.Auto_Cleaning, WorkModeEnum.Auto_Breakpoint,
            WorkModeEnum.Side_Cleaning, WorkModeEnum.Side_Pause, WorkModeEnum.Side_BreakPoint,
            WorkModeEnum.Mop_Cleaning, WorkModeEnum.Mop_Pause, WorkModeEnum.Mop_Breakpoint,
            WorkModeEnum.Scheme_Cleaning, WorkModeEnum.Scheme_Pause, WorkModeEnum.Scheme_Breakpoint, -> {
                showResetAndForbidden()
                handleForbiddenByProtocolVersion()
            }
            WorkModeEnum.Patrol_Cleaning, WorkModeEnum.Patrol_Pause, WorkModeEnum.Patrol_Breakpoint, WorkModeEnum.Patrol_Complete_Recharge, WorkModeEnum.Patrol_Free -> {
                showResetOnly()
            }

            // Modes not listed in this when keep whatever visibility the previous update left.
            WorkModeEnum.Spot_Cleaning, WorkModeEnum.Spot_Pause, WorkModeEnum.Zone_Cleaning, WorkModeEnum.Zone_Pause, WorkModeEnum.Zone_Breakpoint -> {
                showResetAndAdjust()
            }
            else -> {}
        }

        // A fault code overrides the work-mode layout. Codes not listed here leave that layout as
        // it is.
        mSweeperDeviceData?.apply {
            when (faultCode) {
                // When not charging, the edit row is shown with all four entries disabled, so the
                // final check fires onForbiddenDisableOrGone. While charging, the work-mode layout
                // stands.
                502 -> {
                    if (chargeStatus != ChargeStatusEnum.Charging) {
                        showResetAndEdit()
                        setForbiddenEnable(false)
                        setZoneEnable(false)
                        setSpotEnable(false)
                        setRoomEnable(false)
                    }
                }
                // With code 2100, Zone_Breakpoint shows adjust and every other mode falls back to
                // reset only.
                2100 -> {
                    if (workMode == WorkModeEnum.Zone_Breakpoint) {
                        showResetAndAdjust()
                    } else {
                        showResetOnly()
                    }
                }
                2101 -> {
                    if (workMode == WorkModeEnum.Zone_Breakpoint) {
                        showResetAndAdjust()
                    } else {
                        showResetAndForbidden()
                        handleForbiddenByProtocolVersion()
                    }
                }
                // Codes 2103 and 2105 only take effect in Auto_Free, where they repeat the
                // work-mode layout. onClick also treats these two codes like the free modes when
                // it checks the map.
                2103 -> {
                    if (workMode == WorkModeEnum.Auto_Free) {
                        showResetAndEdit()
                        handleForbiddenByProtocolVersion()
                    }
                }
                2105 -> {
                    if (workMode == WorkModeEnum.Auto_Free) {
                        showResetAndEdit()
                        handleForbiddenByProtocolVersion()
                    }
                }
                // Codes 2108 and 2110 show the forbidden row but keep forbidden disabled whatever
                // the protocol.
                2108 -> {
                    showResetAndForbidden()
                    setForbiddenEnable(false)

                }
                2110 -> {
                    showResetAndForbidden()
                    setForbiddenEnable(false)
                }
                else -> {}
            }
        }

        if (mSweeperDeviceData != null) {
            // Room cleaning overrides both the work mode and the fault code.
            if (mSweeperDeviceData!!.isRoomCleaningStatus) {
                showResetAndAdjust()
            }
        }

        // When the special control view is showing with TYPE_FORBIDDEN, only reset is shown. Manual
        // room mode, checked next, overrides that with reset and adjust.
        if (mSpecialControlView.isShowing) {
            if (mSpecialControlView.mType == SpecialControlView.TYPE_FORBIDDEN) {
                showResetOnly()
            }
        }

        if (mSpecialControlView.isShowing) {
            if (mSpecialControlView.isManualRoomMode) {
                showResetAndAdjust()
            }
        }

        // These logs read the final visibility after all layers, the same values the callback
        // choice below depends on.
        Log.d("FloatView", "mEditLayout.visibility---->${mEditLayout.visibility}")
        Log.d("FloatView", "mForbidden.isEnabled---->${mForbidden.isEnabled}")
        Log.d(
            "FloatView",
            "mEditLayout.visibility == View.VISIBLE && mForbidden.isEnabled---->${mEditLayout.visibility == View.VISIBLE && mForbidden.isEnabled}"
        )

        // This fires only when the edit row is visible and forbidden is enabled; otherwise the
        // disabled-or-gone callback fires.
        if (mEditLayout.visibility == View.VISIBLE && mForbidden.isEnabled) {
            mOnHandleCallback?.onForbiddenVisible(mForbidden)
        } else {
            mOnHandleCallback?.onForbiddenDisableOrGone(mForbidden)
        }

        // Under protocol 2 the room layout is visible and the height is 161 dp; otherwise the room
        // layout is gone and the height is 111 dp. Assigning the params back makes the view use
        // the new height.
        val layoutParams = mMixFeatureLayout.layoutParams
        if (SweeperStatusUtil.isProtocolVersion2()) {
            mRoomLayout.visibility = View.VISIBLE
            layoutParams.height = UIUtils.dip2px(161)
        } else {
            mRoomLayout.visibility = View.GONE
            layoutParams.height = UIUtils.dip2px(111)

        }
        mMixFeatureLayout.layoutParams = layoutParams
    }

    /**
     * The forbidden button, icon and text take the same enabled state.
     */
    private fun setForbiddenEnable(enable: Boolean) {
        mForbidden.isEnabled = enable
        mForbiddenIcon.isEnabled = enable
        mForbiddenText.isEnabled = enable
    }

    private fun setSpotEnable(enable: Boolean) {
        mSpot.isEnabled = enable
        mSpotIcon.isEnabled = enable
        mSpotText.isEnabled = enable
    }

    private fun setZoneEnable(enable: Boolean) {
        mZone.isEnabled = enable
        mZoneIcon.isEnabled = enable
        mZoneText.isEnabled = enable
    }

    private fun setRoomEnable(enable: Boolean) {
        mRoom.isEnabled = enable
        mRoomIcon.isEnabled = enable
        mRoomText.isEnabled = enable
    }

    /**
     * Forbidden is disabled first and re-enabled only when device data is present and protocol
     * version 2 is active. Without device data it stays disabled.
     */
    private fun handleForbiddenByProtocolVersion() {
        setForbiddenEnable(false)
        mSweeperDeviceData?.apply {
            if (SweeperStatusUtil.isProtocolVersion2()) {
                setForbiddenEnable(true)

            }
        }
    }

    /**
     * Each branch checks only stored state; none of them calls updateView.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.reset_btn -> {
                mOnHandleCallback?.onResetMap()
            }
            R.id.forbidden_btn -> {
                // The local copy lets the compiler smart-cast the mutable property for the checks
                // below.
                val sweeperDeviceData = mSweeperDeviceData
                // In the free modes, or with fault 2103 or 2105, entering forbidden mode needs a
                // non-empty map list and Have_Memory_Map. In any other state it is entered
                // directly.
                if (sweeperDeviceData != null && (sweeperDeviceData.workMode == WorkModeEnum.Auto_Free || sweeperDeviceData.workMode == WorkModeEnum.Side_Free || sweeperDeviceData.workMode == WorkModeEnum.Mop_Free
                            || sweeperDeviceData.faultCode == 2103 || sweeperDeviceData.faultCode == 2105)
                ) {
                    mMemoryMaps?.mapList?.apply {
                        if (isNotEmpty() && sweeperDeviceData.areaCleanFlag == AreaCleanFlagEnum.Have_Memory_Map) {
                            mOnHandleCallback?.onGotoForbiddenMode()
                            // Returning here skips the toast below. A null mMemoryMaps or a null
                            // map list falls through to the toast.
                            return
                        }
                    }
                    mEventToastHelper.show(
                        EventToast.Type.Notify,
                        context.getString(if (SweeperConfig.isPro()) R.string.sweeper_need_full_map_pro else R.string.sweeper_need_full_map)
                    )
                } else {
                    mOnHandleCallback?.onGotoForbiddenMode()
                }
            }
            R.id.spot_btn -> {
                // Spot checks only the area clean flag, not the map list. Null device data fails
                // the check and shows the toast.
                if (mSweeperDeviceData?.areaCleanFlag == AreaCleanFlagEnum.Have_Memory_Map) {
                    mOnHandleCallback?.onGotoSpotMode()
                } else {
                    mEventToastHelper.show(
                        EventToast.Type.Notify,
                        context.getString(if (SweeperConfig.isPro()) R.string.sweeper_need_full_map_pro else R.string.sweeper_need_full_map)
                    )
                }
            }
            R.id.zone_btn -> {
                // Zone uses the same flag-only check as spot.
                if (mSweeperDeviceData?.areaCleanFlag == AreaCleanFlagEnum.Have_Memory_Map) {
                    mOnHandleCallback?.onGotoZoneMode()
                } else {
                    mEventToastHelper.show(
                        EventToast.Type.Notify,
                        context.getString(if (SweeperConfig.isPro()) R.string.sweeper_need_full_map_pro else R.string.sweeper_need_full_map)
                    )
                }
            }

            R.id.adjust_btn -> {
                // Adjust is forwarded with no state check.
                mOnHandleCallback?.onAdjust()
            }
            R.id.room_btn -> {
                // Room needs non-null maps, a non-empty list and Have_Memory_Map. A null
                // mMemoryMaps skips the block and shows the toast.
                mMemoryMaps?.apply {
                    if (!mapList.isNullOrEmpty() && mSweeperDeviceData?.areaCleanFlag == AreaCleanFlagEnum.Have_Memory_Map) {
                        mOnHandleCallback?.onGotoRoomMode()
                        return
                    }
                }
                mEventToastHelper.show(
                    EventToast.Type.Notify,
                    context.getString(if (SweeperConfig.isPro()) R.string.sweeper_need_full_map_pro else R.string.sweeper_need_full_map)
                )
            }
        }
    }

    /**
     * The navigation methods are called from onClick. onForbiddenVisible and
     * onForbiddenDisableOrGone receive the forbidden button, and exactly one of them is called at
     * the end of every updateView.
     */
    interface OnHandleCallback {
        fun onGotoForbiddenMode()
        fun onGotoSpotMode()
        fun onGotoRoomMode()

        fun onGotoZoneMode()
        fun onResetMap()

        fun onAdjust()

        fun onForbiddenVisible(button: View)
        fun onForbiddenDisableOrGone(button: View)
    }
}
