/*
 * A sliding control panel for a robot sweeper's spot, zone, room and forbidden-area modes. setData
 * reads the device's work mode, fault code and charge status, picks one of the TYPE_ constants
 * into mType, and relabels, shows or enables the play, room and set buttons to match. onClick
 * routes each press by mType, checks the map state through MapController, and shows toasts or
 * confirmation dialogs before calling OnHandleCallback. show and dismiss slide the panel in and
 * out and start or hide the feature guide. setData must run before show, dismiss or onClick,
 * because they read lateinit fields it fills.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.util.EventToastHelper
import com.netease.intelligent.sweeper.modules.util.UserGuideHelper

/**
 * The panel is inflated once in init and starts GONE. Its state is mType (the current panel mode),
 * mLastType (the type at the last show) and isShowing. The buttons change only when setData runs
 * again.
 */
class SpecialControlView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The *_layout views are containers whose visibility is toggled. mPlay, mRoom and mSet are the
     * labelled buttons that get text, top icons, enabled state and clicks. mQuit takes clicks on
     * its whole layout.
     */
    private val mModeTitle by bindView<TextView>(R.id.mode_hint)
    private val mQuit by bindView<View>(R.id.quit_layout)
    private val mPlayLayout by bindView<View>(R.id.play_layout)
    private val mPlay by bindView<TextView>(R.id.play)
    private val mRoomLayout by bindView<View>(R.id.room_layout)
    private val mRoom by bindView<TextView>(R.id.room)
    private val mSetLayout by bindView<View>(R.id.set_layout)
    private val mSet by bindView<TextView>(R.id.set)

    /**
     * Holds one of the TYPE_ constants, or -1 until setData picks one. onClick, show, dismiss and
     * the guide in showWithAnimation all branch on it. Room callbacks also receive it as their
     * argument.
     */
    var mType: Int = -1
    /**
     * Holds the type at the last show. dismiss resets it to -1, so the next show always runs its
     * prompts and animation, even when the type is unchanged.
     */
    private var mLastType: Int = -1
    /**
     * Set true at the start of showWithAnimation and false at the start of dismissWithAnimation.
     * It tracks the requested state, not whether the slide has finished.
     */
    var isShowing = false
        private set

    private lateinit var mGuideAnimationView: AnimationView
    /**
     * Holds the running show or dismiss animation. It is cancelled before a new one starts, so two
     * translationY animations never run at once.
     */
    private var mAnimator: Animator? = null
    private var mOnHandleCallback: OnHandleCallback? = null
    private var mSweeperDeviceData: SweeperDeviceData? = null
    /**
     * Assigned only when setData receives non-null device data. The quit branches of onClick read
     * it, so it must be set before any quit press.
     */
    private lateinit var mWorkMode: WorkModeEnum
    private lateinit var mContext: Context
    private lateinit var mMapController: MapController
    private lateinit var mEventToastHelper: EventToastHelper
    private lateinit var mUserGuideHelper: UserGuideHelper

    /**
     * Set by setData on the non-forbidden paths and cleared by dismissWithAnimation.
     */
    var isManualRoomMode: Boolean = false

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        mContext = context!!
        // The layout is inflated with a null root, so its root layout params are dropped. The
        // MATCH_PARENT width and WRAP_CONTENT height passed to addView are the ones that apply.
        LayoutInflater.from(context).inflate(R.layout.sweeper_spot_control_window, null).also {
            addView(it, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        orientation = LinearLayout.VERTICAL
        isFocusable = true
        // The panel stays GONE until the show animation starts.
        visibility = View.GONE
        isShowing = false

        // Listeners go on the quit container and on the play, room and set buttons themselves, not
        // on their surrounding layouts.
        mQuit.setOnClickListener(this)
        mPlay.setOnClickListener(this)
        mRoom.setOnClickListener(this)
        mSet.setOnClickListener(this)
    }

    /**
     * Stores the collaborators, then picks the panel type. A manual forbidden request wins over a
     * manual room request, which wins over the mapping from work mode. With null device data, only
     * the collaborators are stored and mType and the buttons keep their previous state. The
     * returns inside the inline let leave setData entirely, so the fault-2101 block below is
     * skipped on both manual paths.
     */
    fun setData(
        sweeperDeviceData: SweeperDeviceData?,
        eventToastHelper: EventToastHelper,
        userGuideHelper: UserGuideHelper,
        mapController: MapController,
        guideAnimationView: AnimationView, isManualForbiddenMode: Boolean = false, isManualRoomMode: Boolean = false
    ) {
        mEventToastHelper = eventToastHelper
        mMapController = mapController
        mSweeperDeviceData = sweeperDeviceData
        mGuideAnimationView = guideAnimationView
        mUserGuideHelper = userGuideHelper
        sweeperDeviceData?.let {
            // The not-null assertion throws if the device data carries no work mode.
            mWorkMode = it.workMode!!
            if (isManualForbiddenMode) {
                doEnterForbiddenMode()
                return
            }
            // The flag is stored only when the forbidden path was not taken. On that path it keeps
            // its previous value.
            this.isManualRoomMode = isManualRoomMode
            if (isManualRoomMode) {
                doEnterRoomMode(isManualRoomMode)
                return
            }
            when (mWorkMode) {
                WorkModeEnum.Spot_Free,
                WorkModeEnum.Spot_Pause,
                WorkModeEnum.Spot_Cleaning,
                WorkModeEnum.Spot_Complete_Recharge -> {

                    // Spot mode hides the room and set buttons, so only quit and play remain.
                    mRoomLayout.visibility = View.GONE
                    mSetLayout.visibility = View.GONE
                    mPlay.isEnabled = true

                    when (mWorkMode) {
                        WorkModeEnum.Spot_Free,
                        WorkModeEnum.Spot_Pause,
                        WorkModeEnum.Spot_Complete_Recharge -> {
                            mPlay.text = mContext.resources.getString(R.string.sweeper_spot_play)
                            mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_play_selector),
                                null,
                                null
                            )
                            // A "pause" type here means the robot is not spot cleaning, so play
                            // starts it. For example, Spot_Pause gives the sweeper_spot_play label
                            // and TYPE_SPOT_PAUSE, and pressing play validates the spot and then
                            // calls onStartSpot.
                            mType = TYPE_SPOT_PAUSE

                            // Spot_Complete_Recharge keeps TYPE_SPOT_PAUSE but shows the pause
                            // label and icon with play disabled.
                            if (mWorkMode == WorkModeEnum.Spot_Complete_Recharge) {
                                mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                                mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                                    null,
                                    null
                                )
                                mPlay.isEnabled = false
                            }
                        }
                        else -> {
                            // Only Spot_Cleaning reaches this branch. It becomes TYPE_SPOT_PLAY,
                            // where play pauses.
                            mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                            mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                                null,
                                null
                            )
                            mType = TYPE_SPOT_PLAY
                        }
                    }
                    mModeTitle.text = mContext.resources.getString(R.string.sweeper_spot_clean_title)
                }
                WorkModeEnum.Zone_Breakpoint,
                WorkModeEnum.Zone_Free,
                WorkModeEnum.Zone_Cleaning,
                WorkModeEnum.Zone_Pause,
                WorkModeEnum.Zone_Complete_Recharge -> {

                    mRoomLayout.visibility = View.GONE
                    // In zone mode the set button is shown, labelled below as "add zone".
                    mSetLayout.visibility = View.VISIBLE
                    mPlay.isEnabled = true

                    when (mWorkMode) {
                        WorkModeEnum.Zone_Free,
                        WorkModeEnum.Zone_Pause,
                        WorkModeEnum.Zone_Complete_Recharge,
                        WorkModeEnum.Zone_Breakpoint -> {
                            mPlay.text = mContext.resources.getString(R.string.sweeper_start)
                            mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_play_selector),
                                null,
                                null
                            )
                            mSet.isEnabled = true
                            // Every non-cleaning zone mode starts as TYPE_ZONE_PAUSE with a play
                            // icon. The checks that follow only change labels and enabled state,
                            // never the type.
                            mType = TYPE_ZONE_PAUSE

                            // Zone_Pause keeps the play icon but reads as continue.
                            if (mWorkMode == WorkModeEnum.Zone_Pause) {
                                mPlay.text = mContext.resources.getString(R.string.sweeper_auto_continue)
                            }

                            // Zone_Complete_Recharge, or a breakpoint while not charging, disables
                            // both play and set and shows the pause label. Otherwise, fault code
                            // 2101 or a breakpoint while charging enables play as continue with
                            // set disabled. A Zone_Breakpoint always lands in one of the two
                            // branches, because its charge status either equals Charging or does
                            // not.
                            if (mWorkMode == WorkModeEnum.Zone_Complete_Recharge ||
                                (mWorkMode == WorkModeEnum.Zone_Breakpoint && mSweeperDeviceData!!.chargeStatus != ChargeStatusEnum.Charging)) {
                                mPlay.isEnabled = false
                                mSet.isEnabled = false

                                mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                                mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                                    null,
                                    null
                                )
                            } else if (mSweeperDeviceData!!.faultCode == 2101 ||
                                    (mWorkMode == WorkModeEnum.Zone_Breakpoint && mSweeperDeviceData!!.chargeStatus == ChargeStatusEnum.Charging)) {
                                mPlay.isEnabled = true
                                mSet.isEnabled = false

                                mPlay.text = mContext.resources.getString(R.string.sweeper_auto_continue)
                                mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        ContextCompat.getDrawable(context, R.drawable.sweeper_ic_play_selector),
                                        null,
                                        null
                                )
                            }
                        }
                        else -> {
                            // Only Zone_Cleaning reaches this branch. It becomes TYPE_ZONE_PLAY,
                            // where play pauses and zones cannot be added.
                            mSet.isEnabled = false

                            mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                            mPlay.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                                null,
                                null
                            )
                            mType = TYPE_ZONE_PLAY
                        }
                    }
                    // The title and the set button's label and icon are applied to every zone mode
                    // after the inner when.
                    mModeTitle.text = mContext.resources.getString(R.string.sweeper_area_clean_title)
                    mSet.text = mContext.resources.getString(R.string.sweeper_add_zone)
                    mSet.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(context, R.drawable.sweeper_ic_zone_selector),
                        null,
                        null
                    )
                }
                WorkModeEnum.Auto_Breakpoint,
                WorkModeEnum.Auto_Free,
                WorkModeEnum.Auto_Cleaning,
                WorkModeEnum.Auto_Pause,
                WorkModeEnum.Auto_Complete_Recharge -> {
                    // Auto modes open room mode only while the device reports room cleaning.
                    // Otherwise they fall into forbidden-area management.
                    if (it.isRoomCleaningStatus) {
                        doEnterRoomMode(isManualRoomMode)
                    } else {
                        doEnterForbiddenMode()
                    }
                }
                else -> {
                    // Any work mode not listed above also opens forbidden-area management.
                    doEnterForbiddenMode()
                }
            }
        }
        // Runs only for non-manual paths with non-null data. For Zone_Breakpoint while not
        // charging, the branch above disables play before the fault check is reached. This block
        // then re-enables play as continue whenever the fault code is 2101, whatever the charge
        // status. For auto work modes the condition is false.
        if (mSweeperDeviceData != null) {
            sweeperDeviceData!!.apply {
                if(this.faultCode == 2101 &&
                        mWorkMode == WorkModeEnum.Zone_Breakpoint) {
                    mPlay.isEnabled = true
                    mSet.isEnabled = false

                    mPlay.text = mContext.resources.getString(R.string.sweeper_auto_continue)
                    mPlay.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            ContextCompat.getDrawable(context, R.drawable.sweeper_ic_play_selector),
                            null,
                            null
                    )
                }
            }
        }
    }

    /**
     * Sets TYPE_FORBIDDEN and enables play, room and set. Play is relabelled as save, and set adds
     * a forbidden area.
     */
    private fun doEnterForbiddenMode() {
        mType = TYPE_FORBIDDEN
        mPlay.isEnabled = true
        mRoom.isEnabled = true
        mSet.isEnabled = true

        mPlay.text = getContext().getString(R.string.sweeper_save)
        mPlay.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_save_selector),
                null,
                null
        )

        // The room-forbidden button appears only when SweeperConfig.isPro() is true. Otherwise its
        // layout is hidden.
        if (SweeperConfig.isPro()) {
            mRoomLayout.visibility = View.VISIBLE
            mRoom.text = getContext().getString(R.string.sweeper_room_forbidden)
            mRoom.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.sweeper_icon_room_forbidden_selector),
                    null,
                    null
            )
        } else {
            mRoomLayout.visibility = View.GONE
        }
        mSetLayout.visibility = View.VISIBLE
        mSet.text = getContext().getString(R.string.sweeper_add_forbidden)
        mSet.setCompoundDrawablesWithIntrinsicBounds(
                null,
                ContextCompat.getDrawable(context, R.drawable.sweeper_ic_forbidden_selector),
                null,
                null
        )

        mModeTitle.text = mContext.resources.getString(R.string.sweeper_forbidden_manage_title)
        // The callback fires every time setData picks forbidden mode, including repeated
        // refreshes. It fires only if setOnHandleCallback ran before setData.
        mOnHandleCallback?.onEnterForbiddenMode()
    }

    /**
     * The parameter shadows the field of the same name. setData always passes its own
     * isManualRoomMode argument. Because the manual path reaches here for any work mode, a
     * non-auto work mode lands in the else branch as TYPE_ROOM_PLAY.
     */
    private fun doEnterRoomMode(isManualRoomMode: Boolean) {
        mRoomLayout.visibility = View.GONE
        mSetLayout.visibility = View.VISIBLE
        mPlay.isEnabled = true

        when (mWorkMode) {
            WorkModeEnum.Auto_Free,
            WorkModeEnum.Auto_Pause,
            WorkModeEnum.Auto_Complete_Recharge,
            WorkModeEnum.Auto_Breakpoint -> {
                mPlay.text = mContext.resources.getString(R.string.sweeper_start)
                mPlay.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.sweeper_ic_play_selector),
                    null,
                    null
                )
                mSet.isEnabled = true
                // TYPE_ROOM_PAUSE is the default, and the checks below may override it. For
                // example, Auto_Pause gives continue and TYPE_ROOM_PAUSE. Auto_Pause in manual
                // room mode ends as start and TYPE_ROOM_FREE, because this check runs after the
                // continue relabel.
                mType = TYPE_ROOM_PAUSE

                if (mWorkMode == WorkModeEnum.Auto_Pause) {
                    mPlay.text = mContext.resources.getString(R.string.sweeper_auto_continue)
                }

                // TYPE_ROOM_FREE makes play go through the selected-room validation in onClick.
                // TYPE_ROOM_PAUSE calls onStartRoom directly.
                if (mWorkMode == WorkModeEnum.Auto_Free || isManualRoomMode) {
                    mPlay.text = mContext.resources.getString(R.string.sweeper_start)
                    mType = TYPE_ROOM_FREE
                }

                // These are the same disable and continue rules as in zone mode. In manual room
                // mode with Auto_Complete_Recharge, the type stays TYPE_ROOM_FREE but play is
                // disabled.
                if (mWorkMode == WorkModeEnum.Auto_Complete_Recharge ||
                        (mWorkMode == WorkModeEnum.Auto_Breakpoint && mSweeperDeviceData!!.chargeStatus != ChargeStatusEnum.Charging)) {
                    mPlay.isEnabled = false
                    mSet.isEnabled = false

                    mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                    mPlay.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                        null,
                        null
                    )
                } else if (mSweeperDeviceData!!.faultCode == 2101 ||
                        (mWorkMode == WorkModeEnum.Auto_Breakpoint && mSweeperDeviceData!!.chargeStatus == ChargeStatusEnum.Charging)) {
                    // Reached for fault code 2101, or for Auto_Breakpoint while charging. Play
                    // becomes continue and set is disabled.
                    mPlay.isEnabled = true
                    mSet.isEnabled = false

                    mPlay.text =
                        mContext.resources.getString(R.string.sweeper_auto_continue)
                    mPlay.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.sweeper_ic_play_selector
                        ),
                        null,
                        null
                    )
                }
            }
            else -> {
                // Auto_Cleaning, or any non-auto work mode entered manually, becomes
                // TYPE_ROOM_PLAY. Play pauses and map editing is disabled.
                mSet.isEnabled = false

                mPlay.text = mContext.resources.getString(R.string.sweeper_auto_pause)
                mPlay.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_selector),
                    null,
                    null
                )
                mType = TYPE_ROOM_PLAY
            }
        }
        // The title and the set button's "edit map" label and icon apply to every room type.
        mModeTitle.text = mContext.resources.getString(R.string.sweeper_room_clean_title)
        mSet.text = mContext.resources.getString(R.string.sweeper_edit_map)
        mSet.setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(context, R.drawable.sweeper_ic_edit_selector),
            null,
            null
        )
    }

    /**
     * Passing null detaches the listener. Every callback call in this view is null-safe.
     */
    fun setOnHandleCallback(onHandleCallback: OnHandleCallback?) {
        mOnHandleCallback = onHandleCallback
    }

    /**
     * Dispatches by view id, then by mType. A type not listed under a button makes that press do
     * nothing. This method never changes mType itself. New button states come only from another
     * setData call.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.quit_layout -> when (mType) {
                TYPE_SPOT_PAUSE, TYPE_SPOT_PLAY -> {
                    // Spot_Free quits at once. Every other spot mode asks for confirmation first,
                    // and OK quits.
                    if (mWorkMode == WorkModeEnum.Spot_Free) {
                        mOnHandleCallback?.onQuitSpotMode()
                    } else {
                        FlyAlertItem().apply {
                            alertTitle = mContext!!.resources.getString(R.string.sweeper_quit_spot_confirm_hint)
                            alertContent = mContext!!.resources.getString(R.string.sweeper_quit_confirm_hint)
                            cancelText = mContext!!.resources.getString(R.string.cancel)
                            okText = mContext!!.resources.getString(R.string.sweeper_go_on_quit)
                            onOkHandler = { mOnHandleCallback?.onQuitSpotMode() }
                        }.also { FlyDialog.showCommonAlertDialog(it, mContext!!) }
                    }
                }

                TYPE_ZONE_PAUSE, TYPE_ZONE_PLAY -> {
                    if (mWorkMode == WorkModeEnum.Zone_Free) {
                        mOnHandleCallback?.onQuitZoneMode()
                    } else {
                        FlyAlertItem().apply {
                            alertTitle = mContext!!.resources.getString(R.string.sweeper_quit_zone_confirm_hint)
                            cancelText = mContext!!.resources.getString(R.string.cancel)
                            okText = mContext!!.resources.getString(R.string.sweeper_go_on_quit)
                            onOkHandler = { mOnHandleCallback?.onQuitZoneMode() }
                            // The dialog body is set only for Zone_Cleaning and Zone_Breakpoint.
                            // Other modes show the dialog without a body from this code.
                            when (mWorkMode) {
                                WorkModeEnum.Zone_Cleaning -> alertContent = mContext!!.resources.getString(R.string.sweeper_quit_confirm_hint)
                                WorkModeEnum.Zone_Breakpoint -> alertContent = mContext!!.resources.getString(R.string.sweeper_quit_confirm_hint2)
                                else -> {}
                            }
                        }.also { FlyDialog.showCommonAlertDialog(it, mContext!!) }
                    }
                }

                TYPE_FORBIDDEN -> {
                    // The room button's selected state marks a room-forbidden add, set in the room
                    // branch below. Each forbidden-mode action on quit, play or set clears it.
                    mRoom.isSelected = false
                    mOnHandleCallback?.onQuitForbiddenMode()
                }

                TYPE_ROOM_FREE, TYPE_ROOM_PLAY, TYPE_ROOM_PAUSE -> {
                    // Only Auto_Free quits without confirmation. The manual room type does not
                    // skip the dialog.
                    if (mWorkMode == WorkModeEnum.Auto_Free) {
                        mOnHandleCallback?.onQuitRoomMode(mType)
                    } else {
                        FlyAlertItem().apply {
                            alertTitle = mContext!!.resources.getString(R.string.sweeper_quit_room_confirm_hint)
                            cancelText = mContext!!.resources.getString(R.string.cancel)
                            okText = mContext!!.resources.getString(R.string.sweeper_go_on_quit)
                            // The handler reads mType when OK is pressed, not when the dialog
                            // opens. A setData call in between changes the value passed on.
                            onOkHandler = { mOnHandleCallback?.onQuitRoomMode(mType) }
                            if (mWorkMode == WorkModeEnum.Auto_Breakpoint) {
                                alertContent = mContext!!.resources.getString(R.string.sweeper_quit_confirm_hint2)
                            } else {
                                alertContent = mContext!!.resources.getString(R.string.sweeper_quit_confirm_hint)
                            }
                        }.also { FlyDialog.showCommonAlertDialog(it, mContext!!) }
                    }
                }
            }

            R.id.play -> when (mType) {
                TYPE_SPOT_PLAY -> mOnHandleCallback?.onPauseSpot()

                TYPE_SPOT_PAUSE -> {
                    // Checks run in order: a spot in a wall, then in an obstacle, and only then
                    // the start. The block after the elvis is a lambda invoked at once. It runs
                    // only when the spot is null, because also returns its non-null receiver.
                    mMapController.spot?.also {
                        if (mMapController.isInWall(it)) {
                            mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_spot_error1))
                        } else if (mMapController.isInObstacle(it)) {
                            mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_spot_error2))
                        } else {
                            mOnHandleCallback?.onStartSpot()
                        }
                    } ?: {
                        mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_add_spot_first))
                    }()
                }

                TYPE_ZONE_PLAY -> mOnHandleCallback?.onPauseZone()

                TYPE_ZONE_PAUSE -> {
                    // takeIf makes an area with zero zones count the same as no area. For example,
                    // 11 zones gives the "at most" toast. 1 to 10 zones each have their
                    // non-forbidden-room items checked against walls before onStartZone.
                    mMapController.area?.takeIf { it.areaCount > 0 }?.also {
                        when {
                            it.areaCount > 10 ->
                                mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_zone_add_most_hint))

                            // all stops at the first item inside a wall, so at most one error
                            // toast is shown and the start is skipped.
                            !it.areaItemList.filter { !it.isForbiddenRoom }.all {
                                if (mMapController.isInWall(it)) {
                                    mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_zone_error))
                                    return@all false
                                }
                                true
                            } -> {
                                // a zone lies in a wall; the toast was already shown
                            }

                            else -> mOnHandleCallback?.onStartZone()
                        }
                    } ?: {
                        mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_add_zone_first))
                    }()
                }

                TYPE_FORBIDDEN -> {
                    mRoom.isSelected = false
                    // When no wall object exists, pressing save does nothing and shows no toast.
                    mMapController.wall?.also {
                        // 更多区域
                        if (it.areaItemList.filter { !it.isForbiddenRoom }.size > 10) {
                            mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_forbidden_add_most_hint))
                            // Because also is inline, this return leaves onClick, so nothing is
                            // saved once more than 10 non-room forbidden areas exist.
                            return
                        }
                        // The two lambdas show the two error toasts. The upload runs only when
                        // isWallLegal returns true.
                        if (mMapController.isWallLegal(mMapController.wall, {
                                mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_forbidden_error1))
                            }, {
                                mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_forbidden_error2))
                            })) {
                            mOnHandleCallback?.onSaveForbidden2Net()
                        }
                    }
                }

                // A null or empty room list both give the "select a room first" toast. all stops
                // at the first room that lies in a wall.
                TYPE_ROOM_FREE -> mMapController.selectedRoomIdList?.also {
                    when {
                        it.isEmpty() -> mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_select_room_first))
                        !it.all {
                            if (mMapController.isInWall(it)) {
                                mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_room_error))
                                return@all false
                            }
                            true
                        } -> {
                            // a room lies in a wall; the toast was already shown
                        }
                        else -> mOnHandleCallback?.onStartRoom(mType)
                    }
                } ?: mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_select_room_first))

                TYPE_ROOM_PLAY -> mOnHandleCallback?.onPauseRoom(mType)

                // No selection or wall checks happen here, unlike TYPE_ROOM_FREE.
                TYPE_ROOM_PAUSE -> mOnHandleCallback?.onStartRoom(mType)
            }

            R.id.room -> {
                when (mType) {
                    TYPE_FORBIDDEN -> {
                        // A missing room or a room count of 0 opens the "not supported" dialog.
                        // Otherwise the room button is marked selected and the room-forbidden add
                        // starts.
                        val roomCount = mMapController?.getRoom()?.roomCount ?: 0
                        if(roomCount > 0) {
                            mRoom.isSelected = true
                            mOnHandleCallback?.onAddRoomForbidden()
                        } else {
                            FlyDialog.build(context)
                                    .setTitle(R.string.sweeper_not_support_room_forbidden_title)
                                    .setMessage(R.string.sweeper_not_support_room_forbidden_desc, alertContentAlign = 1)
                                    .setPositiveButton(R.string.i_see)
                                    .showRealCommonDialog()
                        }
                    }
                }
            }

            // Spot types are not listed, so set does nothing in spot mode, where its layout is
            // also hidden.
            R.id.set -> when (mType) {
                TYPE_ZONE_PAUSE, TYPE_ZONE_PLAY -> mOnHandleCallback?.onAddZoneLocal()

                TYPE_ROOM_PAUSE, TYPE_ROOM_FREE, TYPE_ROOM_PLAY -> mOnHandleCallback?.onEnterEditMap()

                TYPE_FORBIDDEN -> {
                    mRoom.isSelected = false
                    mOnHandleCallback?.onAddForbiddenLocal()
                }
            }
        }
    }

    /**
     * Prompts and animation run only when the type differs from mLastType. While already showing,
     * a type change only prompts and the panel does not slide again. mLastType is recorded on
     * every call.
     */
    fun show() {
        // only react when the type changed since the last show
        if (mLastType != mType) {
            when (mType) {
                TYPE_SPOT_PAUSE -> {
                    // In spot mode, a missing spot only shows a toast, and the panel still slides
                    // in.
                    mMapController.spot ?: mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_add_spot_first))
                }
                TYPE_ZONE_PAUSE -> {
                    mMapController.area?.also {
                        if (it.areaCount == 0) {
                            mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_add_zone_first))
                        }
                    } ?: {
                        mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_add_zone_first))
                    }()
                }

                // Only the spot, zone and free-room types prompt. Every other type just slides in.
                TYPE_ROOM_FREE -> {
                    val selectedRoomIdList = mMapController.selectedRoomIdList
                    if (selectedRoomIdList == null || selectedRoomIdList.isEmpty()) {
                        mEventToastHelper.show(EventToast.Type.Notify, mContext.getString(R.string.sweeper_select_room_first))
                    }
                }
            }
            if (!isShowing) {
                showWithAnimation()
            }
        }

        mLastType = mType
    }

    /**
     * Hides the guide matching the current type and hides the guide animation view at once. It
     * then slides the panel out and resets mLastType, so the next show runs again even for the
     * same type. It needs setData to have run, because it reads lateinit helpers.
     */
    fun dismiss() {
        when (mType) {
            TYPE_ZONE_PAUSE, TYPE_ZONE_PLAY -> mUserGuideHelper.hideAddZoneGuide()

            TYPE_FORBIDDEN -> mUserGuideHelper.hideAddForbiddenGuide()

            TYPE_ROOM_PAUSE, TYPE_ROOM_FREE, TYPE_ROOM_PLAY -> mUserGuideHelper.hideRoomGuide()
        }

        mGuideAnimationView.visibility = View.GONE
        dismissWithAnimation()
        mLastType = -1
    }

    /**
     * isShowing is set before cancelling a running dismiss. The cancelled dismiss still runs its
     * onAnimationEnd, which sets GONE, and this animation's onAnimationStart then sets VISIBLE
     * again.
     */
    private fun showWithAnimation() {
        isShowing = true
        if (mAnimator != null) mAnimator!!.cancel()

        mAnimator = AnimatorSet().apply {
            // Always starts from the full SHOW_TRANSLATE offset, even when a dismiss was cancelled
            // midway, so the panel jumps to that offset before sliding up to 0.
            playTogether(ObjectAnimator.ofFloat(this@SpecialControlView, "translationY", SHOW_TRANSLATE.toFloat(), 0F))
            duration = SHOW_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // dismissWithAnimation clears isShowing before cancelling this animation. The
                    // end callback that a cancel triggers therefore opens no guide.
                    if (!isShowing) return
                    // Spot types get no feature guide.
                    when (mType) {
                        TYPE_ZONE_PAUSE, TYPE_ZONE_PLAY, TYPE_ROOM_FREE, TYPE_ROOM_PAUSE, TYPE_ROOM_PLAY -> {
                            mGuideAnimationView.apply {
                                visibility = View.INVISIBLE
                                mUserGuideHelper.showFeatureGuide(mType, this@SpecialControlView,
                                        mSetLayout, mGuideAnimationView, mPlayLayout)
                            }
                        }

                        TYPE_FORBIDDEN -> {
                            mGuideAnimationView.apply {
                                visibility = View.INVISIBLE
                                // The forbidden guide's last anchor is the room layout on Pro,
                                // where that layout is visible, and the play layout otherwise.
                                mUserGuideHelper.showFeatureGuide(mType, this@SpecialControlView,
                                        mSetLayout, mGuideAnimationView, if (SweeperConfig.isPro()) mRoomLayout else mPlayLayout)
                            }
                        }
                    }
                }
            })
            start()
        }

    }

    /**
     * Clears the manual room flag and isShowing before cancelling any running show, so that show's
     * end callback skips the guide.
     */
    private fun dismissWithAnimation() {
        isManualRoomMode = false
        isShowing = false
        if (mAnimator != null) mAnimator!!.cancel()
        mAnimator = AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(this@SpecialControlView, "translationY", 0F, SHOW_TRANSLATE.toFloat()))
            interpolator = AccelerateInterpolator()
            duration = SHOW_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Also runs when a later show cancels this animation. That show then sets
                    // VISIBLE again when it starts.
                    visibility = View.GONE
                }
            })
            start()
        }
    }

    /**
     * Receives the user's validated actions. Room actions receive the current mType, so the host
     * can tell free, running and paused room states apart.
     */
    interface OnHandleCallback {
        fun onStartSpot()
        fun onPauseSpot()
        fun onQuitSpotMode()

        fun onStartZone()
        fun onPauseZone()
        fun onAddZoneLocal()
        fun onQuitZoneMode()

        fun onEnterForbiddenMode()
        fun onAddForbiddenLocal()
        fun onQuitForbiddenMode()
        fun onSaveForbidden2Net()
        fun onAddRoomForbidden()

        fun onStartRoom(type: Int)
        fun onPauseRoom(type: Int)
        fun onEnterEditMap()
        fun onQuitRoomMode(type: Int)
    }

    companion object {
        /**
         * The hidden translationY offset, from UIUtils.dip2px(160). The panel slides between this
         * offset and 0 over SHOW_DURATION milliseconds.
         */
        private val SHOW_TRANSLATE = UIUtils.dip2px(160)
        private const val SHOW_DURATION = 300L
        /**
         * PLAY types mean the robot is running, so play pauses. PAUSE types mean play starts or
         * continues. TYPE_ROOM_FREE is room mode before any run, where play first checks the
         * selected rooms.
         */
        const val TYPE_SPOT_PLAY = 0
        const val TYPE_SPOT_PAUSE = 1
        const val TYPE_ZONE_PLAY = 2
        const val TYPE_ZONE_PAUSE = 3
        const val TYPE_FORBIDDEN = 4
        const val TYPE_ROOM_FREE = 5
        const val TYPE_ROOM_PLAY = 6
        const val TYPE_ROOM_PAUSE = 7
    }
}
