/*
 * A compound status panel for a sweeper robot: it shows a status line, a cleaned-area/time line
 * and a row of buttons (control, recharge, adjust, more, scheme). It maps each incoming device
 * snapshot to button labels, icons and enabled states. The host pushes snapshots through setData,
 * and updateView rebuilds everything in a fixed order: the cleaned line, then states from the work
 * mode, then the Loading lockdown, then fault-code overrides, then charge-status overrides, then
 * the status text and its dot ticker. Later steps overwrite earlier ones. Button clicks read the
 * same stored mode and snapshot and turn them into OnHandleCallback calls, sometimes behind a
 * confirmation dialog.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.MapController

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * 扫地机状态控制视图
 */
class AutoControlView(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Both shorter constructors delegate with defStyleAttr 0, so the view can be inflated from
     * XML, which uses the (Context, AttributeSet) form, or built in code.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    /**
     * All view fields below are bound by id through bindView. initView first reads them after
     * addView has attached the inflated layout that holds those ids.
     */
    private val mStatusText by bindView<TextView>(R.id.status)
    private val mAlreadyCleanText by bindView<TextView>(R.id.already_clean)

    /**
     * 按钮
     */
    private val mControlBtn by bindView<Button>(R.id.control_btn)

    private val mRecharge by bindView<TextView>(R.id.recharge)
    private val mAdjust by bindView<TextView>(R.id.adjust)
    private val mMore by bindView<TextView>(R.id.more)
    private val mSchemeLayout by bindView<LinearLayout>(R.id.scheme_layout)
    private val mScheme by bindView<TextView>(R.id.scheme)

    private var mMapController: MapController? = null

    /**
     * Starts as Loading, so every button stays disabled until setData supplies a real mode. A
     * snapshot whose workMode is null leaves the previous mode in place.
     */
    private var mWorkMode = WorkModeEnum.Loading

    /**
     * mOriginText is the status text that the latest updateView settled on. The ticker reads it at
     * every tick, so a new value appears on the next tick even without a restart. mCurrentShowText
     * keeps the previous call's value for the restart decision.
     */
    private var mOriginText: String? = null
    private var mCurrentShowText: String? = null

    /**
     * Seeded from the work mode on each update, then possibly flipped by the fault-code and
     * charge-status overrides before the text step reads it.
     */
    private var isNeedShowMarqueeAnimation = false

    private var mOnHandleCallback: OnHandleCallback? = null

    /**
     * The running one-second ticker. It is disposed before a new one starts, when an update needs
     * static text, and on detach.
     */
    private var mDisposable: Disposable? = null

    private var mSweeperDeviceData: SweeperDeviceData? = null

    /**
     * Set by handleCleanedCurrent and never cleared here. Once true, handleCleanedToday no longer
     * writes the "not cleaned today" text when today's totals are zero, so the line keeps whatever
     * it showed before.
     */
    private var mHasHandledCleanedCurrent = false

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with a null root drops the layout params of the XML root, so addView supplies
        // MATCH_PARENT in both directions explicitly.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.sweeper_auto_control_layout, null)
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mRecharge.setOnClickListener(this)
        mAdjust.setOnClickListener(this)
        mMore.setOnClickListener(this)

        // Only the Pro config shows the scheme row and wires its click. updateView still toggles
        // mScheme's enabled state in every configuration.
        if (SweeperConfig.isPro()) {
            mSchemeLayout.visibility = View.VISIBLE
            mScheme.setOnClickListener(this)
        }

        mControlBtn.setOnClickListener(this)
    }


    /**
     * If sweeperDeviceData is null, the mode is kept but the stored snapshot is cleared. The next
     * update then skips the cleaned line, the fault-code overrides and the charge overrides, and
     * uses only the mode-based states.
     */
    fun setData(sweeperDeviceData: SweeperDeviceData?, mapController: MapController) {
        mMapController = mapController
        sweeperDeviceData?.workMode?.let {
            mWorkMode = it
        }
        mSweeperDeviceData = sweeperDeviceData
        updateView()
    }

    fun setOnHandleCallback(onHandleCallback: OnHandleCallback?) {
        mOnHandleCallback = onHandleCallback
    }

    /**
     * The order of the blocks matters because each one may overwrite button states and text set by
     * an earlier one. For example, a fault code 2105 in Auto_Free re-disables recharge after the
     * mode block enabled it.
     */
    private fun updateView() {
        mSweeperDeviceData?.let {
            // 0：不显示，1：今日清扫，2/3：本次清扫
            when (mWorkMode.showCleanedType) {
                0 -> {
                    mAlreadyCleanText.visibility = View.GONE
                }
                1 -> {
                    val cleanedToday = it.todayCleanSize
                    val cleanedTimeToday = it.todayCleanTime
                    handleCleanedToday(cleanedToday, cleanedTimeToday)
                }
                // Types 2 and 3 both go to handleCleanedCurrent, which itself checks for 3 to show
                // only the duration.
                2, 3 -> {
                    val cleanedCurrent = it.cleanSize
                    val cleanedTimeCurrent = it.cleanTime
                    handleCleanedCurrent(cleanedCurrent, cleanedTimeCurrent)
                }
            }
        }

        // The mode description is only the default text; fault codes and charging can replace it
        // below.
        mOriginText = mWorkMode.workModeDesc
        isNeedShowMarqueeAnimation = mWorkMode.isNeedAnimation

        when (mWorkMode) {

            // Loading shares this group with the recharge modes, but the lockdown block after this
            // when disables every button for Loading anyway, including the recharge button enabled
            // here.
            WorkModeEnum.Loading, WorkModeEnum.Recharge, WorkModeEnum.Auto_Complete_Recharge, WorkModeEnum.Spot_Complete_Recharge, WorkModeEnum.Side_Complete_Recharge, WorkModeEnum.Zone_Complete_Recharge, WorkModeEnum.Mop_Complete_Recharge, WorkModeEnum.Patrol_Complete_Recharge, WorkModeEnum.Scheme_Complete_Recharge -> {
                // 加载中或回充状态
                if (mWorkMode == WorkModeEnum.Loading) {
                    // 加载中：控制按钮不可用，显示充电按钮
                    mControlBtn.isEnabled = false
                    mRecharge.isEnabled = true
                    mRecharge.text = resources.getString(R.string.sweeper_recharge)

                    val drawable = ContextCompat.getDrawable(context, R.drawable.sweeper_ic_ctr_recharge_selector)
                    mRecharge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                } else {
                    // 回充状态显示停止充电，可以正常点击
                    mControlBtn.isEnabled = true
                    // In the recharge modes the recharge button is disabled, and its label is not
                    // reset here, so it keeps the label from the last update.
                    mRecharge.isEnabled = false

                    mControlBtn.text = resources.getString(R.string.sweeper_stop_recharge)
                    val drawable = ContextCompat.getDrawable(context, R.drawable.sweeper_stop_recharge)
                    mControlBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                }

                mAdjust.isEnabled = false
                mMore.isEnabled = false
                mScheme.isEnabled = true
            }
            // Breakpoint modes relabel the control button as stop-recharge. If the robot is
            // charging, handleCharging later relabels it as start and disables More for all of
            // these modes.
            WorkModeEnum.Auto_Breakpoint, WorkModeEnum.Zone_Breakpoint, WorkModeEnum.Side_BreakPoint, WorkModeEnum.Mop_Breakpoint, WorkModeEnum.Patrol_Breakpoint, WorkModeEnum.Scheme_Breakpoint -> {
                // 断点充电中显示停止充电，按钮可用，充电按钮不可用
                mControlBtn.isEnabled = true

                mControlBtn.text = resources.getString(R.string.sweeper_stop_recharge)
                val drawable = ContextCompat.getDrawable(context, R.drawable.sweeper_stop_recharge)
                mControlBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                mRecharge.isEnabled = false
                mAdjust.isEnabled = true
                // 巡逻断点时更多按钮不可用
                mMore.isEnabled = mWorkMode != WorkModeEnum.Patrol_Breakpoint
                mScheme.isEnabled = true
            }
            else -> {
                // 别的状态所有按钮默认可用
                mControlBtn.isEnabled = true
                // Restoring the sweeper_recharge label matters: the recharge click handler only
                // calls onDoRecharge when the displayed text equals this string.
                mRecharge.text = resources.getString(R.string.sweeper_recharge)
                val drawable = ContextCompat.getDrawable(context, R.drawable.sweeper_ic_ctr_recharge_selector)
                mRecharge.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                mRecharge.isEnabled = true
                mAdjust.isEnabled = true
                mMore.isEnabled = true
                mScheme.isEnabled = true

                // Spot and Zone free/pause modes are in this group but match no label branch
                // below, so they keep the previous label and only get the play icon.
                when (mWorkMode) {
                    WorkModeEnum.Auto_Free, WorkModeEnum.Auto_Pause, WorkModeEnum.Side_Free, WorkModeEnum.Side_Pause, WorkModeEnum.Spot_Free, WorkModeEnum.Spot_Pause, WorkModeEnum.Mop_Free, WorkModeEnum.Mop_Pause, WorkModeEnum.Zone_Free, WorkModeEnum.Zone_Pause, WorkModeEnum.Patrol_Free, WorkModeEnum.Patrol_Pause, WorkModeEnum.Scheme_Free, WorkModeEnum.Scheme_Pause -> {
                        // 空闲或暂停状态按钮显示为开始/继续
                        if (mWorkMode == WorkModeEnum.Auto_Free) {
                            mControlBtn.text = resources.getString(R.string.sweeper_auto_play)
                        } else if (mWorkMode == WorkModeEnum.Side_Free) {
                            mControlBtn.text = resources.getString(R.string.sweeper_side_play)
                        } else if (mWorkMode == WorkModeEnum.Mop_Free) {
                            mControlBtn.text = resources.getString(R.string.sweeper_mop_play)
                        } else if (mWorkMode == WorkModeEnum.Patrol_Free) {
                            mControlBtn.text = resources.getString(R.string.sweeper_patrol_play)
                        } else if (mWorkMode == WorkModeEnum.Scheme_Free) {
                            mControlBtn.text = resources.getString(R.string.sweeper_scheme_play)
                        } else if (mWorkMode == WorkModeEnum.Auto_Pause || mWorkMode == WorkModeEnum.Side_Pause) {

                            mControlBtn.text = resources.getString(R.string.sweeper_auto_continue)
                        } else if (mWorkMode == WorkModeEnum.Mop_Pause) {
                            mControlBtn.text = resources.getString(R.string.sweeper_mop_continue)
                        } else if (mWorkMode == WorkModeEnum.Patrol_Pause) {
                            mControlBtn.text = resources.getString(R.string.sweeper_patrol_continue)
                        } else if (mWorkMode == WorkModeEnum.Scheme_Pause) {
                            mControlBtn.text = resources.getString(R.string.sweeper_auto_continue)
                        }

                        // Patrol free/pause uses the patrol icon; every other free or pause mode
                        // uses the play icon.
                        val drawable2 = ContextCompat.getDrawable(context, if (mWorkMode == WorkModeEnum.Patrol_Free || mWorkMode == WorkModeEnum.Patrol_Pause) R.drawable.sweeper_icon_patrol_small_selector else R.drawable.sweeper_ic_ctr_play_selector)
                        mControlBtn.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null)
                        if (mWorkMode == WorkModeEnum.Patrol_Pause) {
                            mMore.isEnabled = false
                        }
                        if (mWorkMode == WorkModeEnum.Scheme_Pause) {
                            mAdjust.isEnabled = false
                            mMore.isEnabled = false
                        }
                    }
                    else -> {
                        // Every remaining mode reaches here and gets the pause icon. Patrol modes
                        // also lose More, and scheme modes lose both Adjust and More, overriding
                        // the enable-all defaults set just above.
                        if (mWorkMode == WorkModeEnum.Auto_Cleaning || mWorkMode == WorkModeEnum.Auto_Breakpoint || mWorkMode == WorkModeEnum.Auto_Complete_Recharge) {
                            // 按钮显示“暂停”
                            mControlBtn.text = resources.getString(R.string.sweeper_auto_pause)
                        } else if (mWorkMode == WorkModeEnum.Side_Cleaning || mWorkMode == WorkModeEnum.Side_Complete_Recharge) {
                            mControlBtn.text = resources.getString(R.string.sweeper_side_pause)
                        } else if (mWorkMode == WorkModeEnum.Mop_Cleaning || mWorkMode == WorkModeEnum.Mop_Breakpoint || mWorkMode == WorkModeEnum.Mop_Complete_Recharge) {
                            mControlBtn.text = resources.getString(R.string.sweeper_mop_pause)
                        } else if (mWorkMode == WorkModeEnum.Patrol_Cleaning || mWorkMode == WorkModeEnum.Patrol_Breakpoint || mWorkMode == WorkModeEnum.Patrol_Complete_Recharge) {
                            mControlBtn.text = resources.getString(R.string.sweeper_patrol_pause)
                            mMore.isEnabled = false
                        } else if (mWorkMode == WorkModeEnum.Scheme_Cleaning || mWorkMode == WorkModeEnum.Scheme_Breakpoint || mWorkMode == WorkModeEnum.Scheme_Complete_Recharge) {
                            mControlBtn.text = resources.getString(R.string.sweeper_scheme_pause)
                            mAdjust.isEnabled = false
                            mMore.isEnabled = false
                        }

                        val drawable2 = ContextCompat.getDrawable(context, R.drawable.sweeper_ic_pause_small)
                        mControlBtn.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null)
                    }
                }
            }

        }

        // Runs after the mode block so Loading always ends with every button disabled, whatever
        // that block enabled.
        if (mWorkMode == WorkModeEnum.Loading) {
            mRecharge.isEnabled = false
            mAdjust.isEnabled = false
            mMore.isEnabled = false
            mScheme.isEnabled = false
            mControlBtn.isEnabled = false
        }


        // 根据故障码调整按钮和状态文本
        mSweeperDeviceData?.let {
            // Fault-code overrides take effect only when a snapshot is stored, and they replace
            // button states and text chosen from the mode. Codes not listed leave the mode-based
            // result unchanged.
            when (it.faultCode) {
                // Control is disabled and recharge enabled, and the current-session totals replace
                // whatever cleaned line the mode chose.
                2100 -> {
                    // 断点回充中
                    mOriginText = "断点回充中"
                    isNeedShowMarqueeAnimation = true
                    mControlBtn.isEnabled = false
                    mRecharge.isEnabled = true
                    handleCleanedCurrent(it.cleanSize, it.cleanTime)
                }
                // handleCharging sets its own status text and turns animation on. The
                // breakpoint-charging text must be assigned after that call, or the generic
                // charging text would win.
                2101 -> {
                    // 断点充电中
                    handleCharging()
                    handleCleanedCurrent(it.cleanSize, it.cleanTime)

                    mOriginText = "断点充电中"
                    isNeedShowMarqueeAnimation = true
                }
                // Applies only to the five Free modes; in any other mode this code changes
                // nothing.
                2103 -> {
                    if (mWorkMode == WorkModeEnum.Auto_Free || mWorkMode == WorkModeEnum.Side_Free || mWorkMode == WorkModeEnum.Mop_Free || mWorkMode == WorkModeEnum.Patrol_Free || mWorkMode == WorkModeEnum.Scheme_Free) {
                        handleCharging()

                        handleCleanedToday(it.todayCleanSize, it.todayCleanTime)

                    }
                }
                // In Free modes everything except recharge is enabled and the text becomes a
                // static charging-finished message, with no dots.
                2105 -> {
                    if (mWorkMode == WorkModeEnum.Auto_Free || mWorkMode == WorkModeEnum.Side_Free || mWorkMode == WorkModeEnum.Mop_Free || mWorkMode == WorkModeEnum.Patrol_Free || mWorkMode == WorkModeEnum.Scheme_Free) {
                        mControlBtn.isEnabled = true
                        mRecharge.isEnabled = false
                        mAdjust.isEnabled = true
                        mMore.isEnabled = true
                        mScheme.isEnabled = true
                        mOriginText = "充电完成"
                        isNeedShowMarqueeAnimation = false
                    }
                }
                // Both codes enable control and recharge and show current-session totals. Scheme
                // modes keep Adjust and More disabled.
                2108,
                2110 -> {
                    mControlBtn.isEnabled = true
                    mRecharge.isEnabled = true
                    // 方案不支持调整和更多
                    if (mWorkMode == WorkModeEnum.Scheme_Free ||
                            mWorkMode == WorkModeEnum.Scheme_Cleaning ||
                            mWorkMode == WorkModeEnum.Scheme_Pause ||
                            mWorkMode == WorkModeEnum.Scheme_Breakpoint ||
                            mWorkMode == WorkModeEnum.Scheme_Complete_Recharge) {
                        mAdjust.isEnabled = false
                        mMore.isEnabled = false
                    } else {
                        mAdjust.isEnabled = true
                        mMore.isEnabled = true
                    }
                    mScheme.isEnabled = true
                    handleCleanedCurrent(it.cleanSize, it.cleanTime)
                }
                // Only control and recharge are touched; the other buttons keep their mode-based
                // states.
                502 -> {
                    // 控制按钮不可用，回充按钮可用
                    mControlBtn.isEnabled = false
                    mRecharge.isEnabled = true
                }
            }
            // Checked after the fault-code block, so charging overrides states that block set. For
            // example, 2108 enables recharge, but in Auto_Free while charging handleCharging
            // disables it again.
            if (mSweeperDeviceData?.chargeStatus == ChargeStatusEnum.Charging) {
                // 充电过程中
                if (mWorkMode == WorkModeEnum.Auto_Free || mWorkMode == WorkModeEnum.Auto_Breakpoint || mWorkMode == WorkModeEnum.Side_Free || mWorkMode == WorkModeEnum.Side_BreakPoint || mWorkMode == WorkModeEnum.Mop_Free || mWorkMode == WorkModeEnum.Mop_Breakpoint || mWorkMode == WorkModeEnum.Patrol_Free || mWorkMode == WorkModeEnum.Patrol_Breakpoint || mWorkMode == WorkModeEnum.Scheme_Free || mWorkMode == WorkModeEnum.Scheme_Breakpoint) {
                    handleCharging()
                    handleCleanedToday(it.todayCleanSize, it.todayCleanTime)
                    // 电量为200时视为充电完成
                    if (mSweeperDeviceData!!.battery == 200) {
                        mOriginText = "充电完成"
                        isNeedShowMarqueeAnimation = false
                    }
                }
                // 断点充电中
                if (mWorkMode == WorkModeEnum.Auto_Breakpoint || mWorkMode == WorkModeEnum.Side_BreakPoint || mWorkMode == WorkModeEnum.Mop_Breakpoint || mWorkMode == WorkModeEnum.Patrol_Breakpoint || mWorkMode == WorkModeEnum.Scheme_Breakpoint) {
                    mOriginText = "断点充电中"
                    handleCleanedCurrent(it.cleanSize, it.cleanTime)
                }
            }
        }


        // The ticker is restarted only when the status text changes or no ticker is running, so repeated updates
        // with the same text keep the running dots instead of resetting them. On the very first
        // show the text is set right away, because the interval's first tick comes one second
        // after subscribing. On a later change, the previous text stays visible until that first
        // tick.
        if (isNeedShowMarqueeAnimation) {
            // mDisposable?.isDisposed != false is true both when no ticker was ever created (null)
            // and when one was disposed. A switch from static to animated text with unchanged
            // wording therefore still restarts the dots.
            if (mCurrentShowText != null && (mCurrentShowText != mOriginText || mDisposable?.isDisposed != false)) {
                doMarqueeAnimation()
            } else if (mCurrentShowText == null) {
                mStatusText.text = mOriginText
                doMarqueeAnimation()
            }
        } else {
            mDisposable?.dispose()
            mStatusText.text = mOriginText
        }
        // Recorded on every call, animated or not, so the next call compares against what this
        // call chose.
        mCurrentShowText = mOriginText
    }

    /**
     * Stops the ticker so it no longer writes to a detached view. Nothing restarts it on reattach;
     * the next updateView does, because the disposed state counts as "no ticker running".
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mDisposable?.dispose()
    }

    /**
     * 启动跑马灯动画
     */
    private fun doMarqueeAnimation() {
        // Disposing first keeps exactly one ticker alive. count is local to each subscription, so
        // every restart begins at one dot.
        mDisposable?.dispose()
        var count = 0
        // The interval emits on the main-thread scheduler, so the TextView is written on the UI
        // thread. Ticks at 1s, 2s, 3s, 4s show "X.", "X..", "X...", "X." where X is mOriginText at
        // that moment.
        mDisposable = Flowable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(
                Consumer {
                    if (count % 3 == 0) {
                        mStatusText.text = "$mOriginText."
                    } else if (count % 3 == 1) {
                        mStatusText.text = "$mOriginText.."
                    } else if (count % 3 == 2) {
                        mStatusText.text = "$mOriginText..."
                    }
                    count++
                }, Consumer {
            // Errors from the stream are only logged; the dots stop and the last text stays.
            L.exception(it)
        })
    }

    /**
     * 充电过程中按钮展示
     */
    private fun handleCharging() {
        // Only breakpoint modes are relabelled as start. Free modes keep the play label the mode
        // block already gave them. The method also sets the generic charging text with animation,
        // which callers may overwrite afterwards.
        when (mWorkMode) {
            WorkModeEnum.Auto_Breakpoint -> {
                mControlBtn.text = resources.getString(R.string.sweeper_auto_play)
            }
            WorkModeEnum.Side_BreakPoint -> {
                mControlBtn.text = resources.getString(R.string.sweeper_side_play)
            }
            WorkModeEnum.Mop_Breakpoint -> {
                mControlBtn.text = resources.getString(R.string.sweeper_mop_play)
            }
            WorkModeEnum.Patrol_Breakpoint -> {
                mControlBtn.text = resources.getString(R.string.sweeper_patrol_play)
            }
            WorkModeEnum.Scheme_Breakpoint -> {
                mControlBtn.text = resources.getString(R.string.sweeper_scheme_play)
            }
            else -> {}
        }

        // The icon always becomes play (patrol icon for Patrol_Breakpoint) and control is enabled,
        // even for modes whose label was not changed above.
        val drawable2 = ContextCompat.getDrawable(context, if (mWorkMode == WorkModeEnum.Patrol_Breakpoint) R.drawable.sweeper_icon_patrol_small_selector else R.drawable.sweeper_ic_ctr_play_selector)
        mControlBtn.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null)
        mControlBtn.isEnabled = true
        mRecharge.isEnabled = false
        // Scheme breakpoint disables Adjust only in the Pro config; elsewhere Adjust is enabled.
        if (SweeperConfig.isPro() && mWorkMode == WorkModeEnum.Scheme_Breakpoint) {
            // 方案不支持调整
            mAdjust.isEnabled = false
        } else {
            mAdjust.isEnabled = true
        }
        // The breakpoint modes listed here lose More while charging; Free modes get it enabled.
        if (mWorkMode == WorkModeEnum.Auto_Breakpoint || mWorkMode == WorkModeEnum.Side_BreakPoint || mWorkMode == WorkModeEnum.Mop_Breakpoint || mWorkMode == WorkModeEnum.Zone_Breakpoint || mWorkMode == WorkModeEnum.Side_BreakPoint || mWorkMode == WorkModeEnum.Patrol_Breakpoint || mWorkMode == WorkModeEnum.Scheme_Breakpoint) {
            // 断点状态下更多按钮不可用
            mMore.isEnabled = false
        } else {
            mMore.isEnabled = true
        }
        mScheme.isEnabled = true
        mOriginText = "充电中"
        isNeedShowMarqueeAnimation = true
    }

    /**
     * Size arrives in hundredths and is shown with one decimal. For example, 1234 becomes 12.34,
     * which formats as "12.3". Both size and time must be non-zero to show totals; otherwise the
     * placeholder is written only if current-session totals were never shown.
     */
    private fun handleCleanedToday(todayCleanSize: Int, todayCleanTime: Int) {
        val cleanedToday = todayCleanSize.toDouble() / 100
        val mDecimalFormat = DecimalFormat("0.0")
        mAlreadyCleanText.visibility = View.VISIBLE
        if (todayCleanTime != 0 && todayCleanSize != 0) {
            val text = String.format(resources.getString(R.string.sweeper_cleaned_today, mDecimalFormat.format(cleanedToday), todayCleanTime.toString()))
            mAlreadyCleanText.text = text
        } else {
            if (!mHasHandledCleanedCurrent) {
                mAlreadyCleanText.text = resources.getString(R.string.sweeper_not_cleaned_today)
            }
        }
    }

    /**
     * Unlike the today variant, there is no zero check, so 0 and 0 still show totals. With
     * showCleanedType 2, size 550 and time 12, the text gets "5.5" and "12"; with type 3, only
     * "12" is used.
     */
    private fun handleCleanedCurrent(cleanedCurrent: Int, cleanedTimeCurrent: Int) {
        mHasHandledCleanedCurrent = true
        mAlreadyCleanText.visibility = View.VISIBLE
        // 3：只显示本次清扫时长
        if (mWorkMode.showCleanedType == 3) {
            val text = String.format(resources.getString(R.string.sweeper_cleaned_time_current, cleanedTimeCurrent.toString()))
            mAlreadyCleanText.text = text
        } else {
            val mDecimalFormat = DecimalFormat("0.0")
            val text = String.format(resources.getString(R.string.sweeper_cleaned_current, mDecimalFormat.format(cleanedCurrent.toDouble() / 100), cleanedTimeCurrent.toString()))
            mAlreadyCleanText.text = text
        }
    }

    /**
     * Maps the current mode's family (free or breakpoint) to its start callback. Every other mode,
     * including Auto, Spot and Zone, falls to onDoAutoStart. mWorkMode is read when the method
     * runs.
     */
    private fun doStartForMode() {
        when (mWorkMode) {
            WorkModeEnum.Side_Free, WorkModeEnum.Side_BreakPoint -> mOnHandleCallback?.onDoSideStart()
            WorkModeEnum.Mop_Free, WorkModeEnum.Mop_Breakpoint -> mOnHandleCallback?.onDoMopStart()
            WorkModeEnum.Patrol_Free, WorkModeEnum.Patrol_Breakpoint -> mOnHandleCallback?.onDoPatrolStart()
            WorkModeEnum.Scheme_Free, WorkModeEnum.Scheme_Breakpoint -> mOnHandleCallback?.onDoSchemeStart()
            else -> mOnHandleCallback?.onDoAutoStart()
        }
    }

    /**
     * Because the OK handler calls doStartForMode when pressed, a mode change while the dialog is
     * open changes which task starts.
     */
    private fun showContinueTaskDialog() {
        val alert = FlyAlertItem()
        alert.alertTitle = resources.getString(R.string.sweeper_current_clean_not_finished_hint)
        alert.cancelText = resources.getString(R.string.cancel)
        alert.okText = resources.getString(R.string.sweeper_continue_task)
        alert.setOnOkHandler {
            doStartForMode()
        }
        FlyDialog.showCommonAlertDialog(alert, context)
    }

    override fun onClick(v: View?) {
        // Clicks come only from the listeners set in initView, which always pass their view, so
        // the id matches one of the branches below.
        when (v!!.id) {
            R.id.control_btn -> {
                // 工作状态为loading时点击显示稍后重试
                if (mWorkMode == WorkModeEnum.Loading) {
                    UIUtils.showToast(resources.getString(R.string.sweeper_connecting_and_retry))
                    return
                }
                when (mWorkMode) {
                    WorkModeEnum.Auto_Cleaning -> {
                        // 清扫中，暂停清洁
                        mOnHandleCallback?.onDoAutoPause()
                    }
                    WorkModeEnum.Side_Cleaning -> {
                        // 清洁中， 侧刷暂停
                        mOnHandleCallback?.onDoSidePause()
                    }
                    WorkModeEnum.Side_Pause -> {
                        // 侧刷暂停，恢复侧刷清洁
                        mOnHandleCallback?.onDoSideStart()
                    }
                    WorkModeEnum.Mop_Cleaning -> {
                        mOnHandleCallback?.onDoMopPause()
                    }
                    WorkModeEnum.Mop_Pause -> {
                        // 拖地暂停，恢复拖地清洁
                        mOnHandleCallback?.onDoMopStart()
                    }
                    WorkModeEnum.Patrol_Cleaning -> {
                        mOnHandleCallback?.onDoPatrolPause()
                    }
                    WorkModeEnum.Patrol_Pause -> {
                        mOnHandleCallback?.onDoPatrolStart()
                    }
                    WorkModeEnum.Scheme_Cleaning -> {
                        mOnHandleCallback?.onDoSchemePause()
                    }
                    WorkModeEnum.Scheme_Pause -> {
                        mOnHandleCallback?.onDoSchemeStart()
                    }
                    WorkModeEnum.Recharge -> {
                        // 停止回充
                        mOnHandleCallback?.onStopRecharge()
                    }
                    // Stopping a recharge that ends a finished clean asks for confirmation first;
                    // Cancel sends nothing.
                    WorkModeEnum.Auto_Complete_Recharge, WorkModeEnum.Spot_Complete_Recharge, WorkModeEnum.Side_Complete_Recharge, WorkModeEnum.Zone_Complete_Recharge, WorkModeEnum.Mop_Complete_Recharge, WorkModeEnum.Patrol_Complete_Recharge, WorkModeEnum.Scheme_Complete_Recharge -> {
                        // 回充中点击停止充电
                        val alert = FlyAlertItem()
                        alert.alertTitle = resources.getString(R.string.sweeper_stop_recharge_confirm_title)
                        alert.alertContent = resources.getString(R.string.sweeper_stop_recharge_content1)
                        alert.cancelText = resources.getString(R.string.cancel)
                        alert.okText = resources.getString(R.string.sweeper_stop_recharge)
                        alert.setOnOkHandler {
                            // to stop recharge
                            mOnHandleCallback?.onStopRecharge()
                        }
                        FlyDialog.showCommonAlertDialog(alert, context)
                    }
                    // Unless the button was relabelled as start, only the dialog content differs
                    // from the Complete_Recharge case. OK also calls onStopRecharge.
                    WorkModeEnum.Auto_Breakpoint, WorkModeEnum.Side_BreakPoint, WorkModeEnum.Zone_Breakpoint, WorkModeEnum.Mop_Breakpoint, WorkModeEnum.Patrol_Breakpoint, WorkModeEnum.Scheme_Breakpoint -> {
                        // Zone_Breakpoint always gets the stop-recharge dialog. The other
                        // breakpoint modes switch to the continue-task dialog under the same
                        // conditions that made handleCharging or fault 2101 relabel the button as
                        // start.
                        if (mWorkMode != WorkModeEnum.Zone_Breakpoint && (mSweeperDeviceData?.faultCode == 2101 || mSweeperDeviceData?.chargeStatus == ChargeStatusEnum.Charging)) {
                            showContinueTaskDialog()
                            return
                        }
                        // 断点充电中的文本为停止充电
                        val alert = FlyAlertItem()
                        alert.alertTitle = resources.getString(R.string.sweeper_stop_recharge_confirm_title)
                        alert.alertContent = resources.getString(R.string.sweeper_stop_recharge_content2)
                        alert.cancelText = resources.getString(R.string.cancel)
                        alert.okText = resources.getString(R.string.sweeper_stop_recharge)

                        alert.setOnOkHandler {
                            // to stop recharge
                            mOnHandleCallback?.onStopRecharge()
                        }
                        FlyDialog.showCommonAlertDialog(alert, context)
                    }
                    else -> {
                        // 按钮默认是开始
                        mSweeperDeviceData?.let {
                            val faultCode = it.faultCode

                            // The continue-task dialog is shown for fault code 2101 in any mode,
                            // or for Auto/Mop breakpoint while charging. The OK handler reads
                            // mWorkMode when it is pressed, not when the dialog opened, and starts
                            // the task matching that mode.
                            if (faultCode == 2101 || ((mWorkMode == WorkModeEnum.Auto_Breakpoint || mWorkMode == WorkModeEnum.Mop_Breakpoint) && it.chargeStatus == ChargeStatusEnum.Charging)) {
                                // 断点充电中时弹出一键续扫弹窗
                                val alert = FlyAlertItem()
                                alert.alertTitle = resources.getString(R.string.sweeper_current_clean_not_finished_hint)
                                alert.cancelText = resources.getString(R.string.cancel)
                                alert.okText = resources.getString(R.string.sweeper_continue_task)

                                alert.setOnOkHandler {
                                    if (mWorkMode == WorkModeEnum.Auto_Breakpoint) {
                                        mOnHandleCallback?.onDoAutoStart()
                                    } else if (mWorkMode == WorkModeEnum.Mop_Breakpoint) {
                                        mOnHandleCallback?.onDoMopStart()
                                    } else {
                                        doStartForMode()
                                    }
                                }

                                FlyDialog.showCommonAlertDialog(alert, context)


                            } else {
                                // Every mode that reaches here without that condition starts
                                // the task matching its mode.
                                doStartForMode()
                            }
                        }
                    }
                }
            }
            R.id.recharge -> {
                // 工作状态为loading时点击显示稍后重试
                if (mWorkMode == WorkModeEnum.Loading) {
                    UIUtils.showToast(resources.getString(R.string.sweeper_connecting_and_retry))
                    return
                }
                // 仅当按钮显示为充电时才发起回充
                if (mRecharge.text.toString() == resources.getString(R.string.sweeper_recharge)) {
                    mOnHandleCallback?.onDoRecharge()
                }
            }
            // These three forward without the Loading check; updateView already disables them for
            // Loading.
            R.id.adjust -> {
                mOnHandleCallback?.onAdjust()
            }
            R.id.more -> {
                mOnHandleCallback?.onMore()
            }
            R.id.scheme -> {
                mOnHandleCallback?.onScheme()
            }
        }
    }

    /**
     * The host implements this to carry out every button action. If no callback has been set, each
     * action is silently dropped because the calls use ?.
     */
    interface OnHandleCallback {
        fun onDoAutoStart()
        fun onDoMopStart()
        fun onDoSideStart()
        fun onDoSchemeStart()
        fun onDoAutoPause()
        fun onDoMopPause()
        fun onDoSidePause()
        fun onDoSchemePause()
        fun onDoPatrolStart()
        fun onDoPatrolPause()
        fun onDoRecharge()
        fun onStopRecharge()
        fun onAdjust()
        fun onMore()
        fun onScheme()
    }
}
