/*
 * Shows one cleaning log fetched by its id: it loads the detail from the network, then fills in
 * the map image, start time, map and mode text, area, duration and failure message. It also lets
 * the user delete the log (after confirming, then closes the screen) or share it through a custom
 * share layout. onCreate sets up the listeners in init before calling getData. getData stores the
 * result in mLog, and updateView, the delete menu and the share button all read that field.
 * Whether the map and failure are shown depends on SweeperConfig.isPro(): pro builds use
 * faultType, others use cleanType.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.DateUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.LogCleanTypeEnum
import com.netease.intelligent.sweeper.model.LogFaultTypeEnum
import com.netease.intelligent.sweeper.model.SweeperLogData
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.util.SweeperUtil
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.vender.share.ShareUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 日志详情页面
 */
class SettingLogDetailActivity : BaseActivity() {
    private val mLoadView by bindView<LoadView>(R.id.load_view)
    private val mMapIV by bindView<ImageView>(R.id.iv_map)
    private val mTimeTV by bindView<TextView>(R.id.tv_time)
    private val mModeTV by bindView<TextView>(R.id.tv_mode)
    private val mAreaTV by bindView<TextView>(R.id.tv_area)
    private val mAreaQuestionIV by bindView<ImageView>(R.id.iv_area_question)
    private val mDurationTV by bindView<TextView>(R.id.tv_duration)
    private val mShareBtn by bindView<Button>(R.id.btn_share)
    private val mFailTV by bindView<TextView>(R.id.tv_fail)
    private val mFailIV by bindView<ImageView>(R.id.iv_fail)

    /**
     * A 24-hour hour:minute pattern that is appended after the date part from DateUtil. It is
     * created lazily on the first updateView and uses the default locale.
     */
    private val mDateFormat by lazy { SimpleDateFormat("HH:mm") }

    /**
     * Read lazily from the "logId" extra that buildIntent sets. It is null if the activity was
     * started without it, and getData then sends an empty id.
     */
    private val mLogId by lazy { intent.getStringExtra("logId") }

    /**
     * Stays null until the first successful load. deleteLog and shareLog are only reached when it
     * is non-null.
     */
    private var mLog: SweeperLogData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_setting_log_detail)
        // init runs before getData so the retry listener is already attached to mLoadView when the
        // first request can fail.
        init()
        getData()
    }

    // 创建头部菜单
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.sweeper_setting_log_detail, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // 处理头部菜单点击事件
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.menu_delete -> {
                // If the detail has not loaded yet, returns false without opening the delete
                // dialog. Otherwise it opens the dialog and still falls through to super.
                val log = mLog ?: return false
                deleteLog(log)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // 初始化设置
    private fun init() {
        // A retry reruns the whole request. mLog keeps its previous value until a new result
        // arrives.
        mLoadView.setRetryListener {
            getData()
        }
        mAreaQuestionIV.setOnClickListener {
            FlyDialog.build(this)
                .setTitle(R.string.sweeper_setting_log_detail_area_question_title)
                .setMessage(R.string.sweeper_setting_log_detail_area_question_message)
                .setPositiveButton(R.string.i_see)
                .show()
        }
        mShareBtn.setOnClickListener {
            mLog?.let {
                shareLog(it)
            }
        }
    }

    // 获取数据
    private fun getData() {
        // doOnNext sits upstream of observeOn, so mLog is assigned before the switch to the main
        // thread and before updateView reads it. The empty doOnError adds nothing; errors reach
        // the subscriber's error callback and are only logged there.
        SweeperUtil.handleTimeout(SweeperManager.get().getLogDetail(mLogId ?: ""), this)
            .handleNetworkError(this)
            .showLoadView(this, mLoadView)
            .doOnNext {
                mLog = it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
            }
            .subscribe({
                updateView()
            }, { it ->
                L.exception(it)
            })
    }

    // 更新试图
    private fun updateView() {
        // Does nothing while mLog is null, so a call before loading leaves the views untouched.
        mLog?.let {
            updateFailView(it)
            updateModeText(it)
            updateFailText(it)
            Calendar.getInstance().apply {
                // startTime is used as epoch milliseconds. The text is the DateUtil date, a space,
                // then the time, for example the date followed by " 14:05".
                timeInMillis = it.startTime
                mTimeTV.text = DateUtil.formatData(this@SettingLogDetailActivity, this) +
                        " " + mDateFormat.format(time)
            }
            // Area is divided by 100 and shown with one decimal, for example 1234 becomes
            // "12.3m²". The 1f factor makes the division floating point, and String.format uses
            // the default locale, so the decimal mark can be a comma.
            mAreaTV.text = String.format("%.1fm²", 1f * it.cleanArea / 100)
            // %d needs an integral value. For example, 45 becomes "45min".
            mDurationTV.text = String.format("%dmin", it.cleanTime)
        }
    }

    // 更新异常页面
    private fun updateFailView(log: SweeperLogData) {
        // Pro builds decide only by faultType. Normal loads the map and enables sharing; any other
        // fault shows the failure views, clears the map and disables sharing.
        if (SweeperConfig.isPro()) {
            if (log.faultType == LogFaultTypeEnum.Normal) {
                mFailIV.visibility = View.GONE
                mFailTV.visibility = View.GONE
                UIUtils.loadImage(log.mapUrl, mMapIV)
                mShareBtn.isEnabled = true
            } else {
                mFailIV.visibility = View.VISIBLE
                mFailTV.visibility = View.VISIBLE
                mMapIV.setImageDrawable(null)
                mShareBtn.isEnabled = false
            }
        } else {
            // Non-pro builds have three outcomes. The listed success types show the map and enable
            // sharing. The Fail types show the failure views and disable sharing. Every other
            // type, such as PatrolClean, SchemeClean or ScheduleSchemeClean, shows the map but
            // keeps sharing disabled.
            when (log.cleanType) {
                LogCleanTypeEnum.ScheduleClean,
                LogCleanTypeEnum.AutoClean,
                LogCleanTypeEnum.InSituClean,
                LogCleanTypeEnum.SpotClean,
                LogCleanTypeEnum.PartClean,
                LogCleanTypeEnum.SideClean,
                LogCleanTypeEnum.AutoMop,
                LogCleanTypeEnum.AreaClean,
                LogCleanTypeEnum.RoomClean,
                LogCleanTypeEnum.ScheduleAutoClean,
                LogCleanTypeEnum.ScheduleSideClean,
                LogCleanTypeEnum.ScheduleAutoMop,
                LogCleanTypeEnum.ScheduleRoomClean-> {
                    // A new clean type that is not added to one of these two lists lands in the
                    // else branch, where sharing is disabled.
                    mFailIV.visibility = View.GONE
                    mFailTV.visibility = View.GONE
                    UIUtils.loadImage(log.mapUrl, mMapIV)
                    mShareBtn.isEnabled = true
                }
                LogCleanTypeEnum.AutoCleanFailLowPower,
                LogCleanTypeEnum.AutoCleanFailNoWaterBox,
                LogCleanTypeEnum.AutoCleanFailNoMatchMap,
                LogCleanTypeEnum.AutoMopFailLowPower,
                LogCleanTypeEnum.AutoMopFailNoWaterBox,
                LogCleanTypeEnum.AutoMopFailNoMop,
                LogCleanTypeEnum.AutoMopFailNoMatchMap,
                LogCleanTypeEnum.SideCleanFailLowPower,
                LogCleanTypeEnum.SideCleanFailNoWaterBox,
                LogCleanTypeEnum.SideCleanFailNoMatchMap,
                LogCleanTypeEnum.RoomCleanFailLowPower,
                LogCleanTypeEnum.RoomCleanFailNoWaterBox,
                LogCleanTypeEnum.RoomCleanFailNoMatchMap -> {
                    mFailIV.visibility = View.VISIBLE
                    mFailTV.visibility = View.VISIBLE
                    mMapIV.setImageDrawable(null)
                    mShareBtn.isEnabled = false
                }
                else -> {
                    // Clean types not listed above still get their map loaded, but sharing stays
                    // disabled.
                    mFailIV.visibility = View.GONE
                    mFailTV.visibility = View.GONE
                    UIUtils.loadImage(log.mapUrl, mMapIV)
                    mShareBtn.isEnabled = false
                }
            }
        }
    }

    // 更新mode文字描述
    private fun updateModeText(log: SweeperLogData) {
        // Builds "<map name><separator><mode label>", using the unnamed-map string when mapName is
        // empty. A cleanType that matches no branch leaves the text ending with the separator.
        val sb = StringBuffer()
        val separator = getString(R.string.sweeper_setting_log_detail_mode_separator)
        val mapName = if (log.mapName.isNotEmpty()) log.mapName else
            getString(R.string.sweeper_map_manage_unnamed)
        sb.append(mapName).append(separator)
        when (log.cleanType) {
            LogCleanTypeEnum.ScheduleClean -> {
                sb.append(getString(R.string.sweeper_schedule_clean))
            }
            // Failed variants reuse the label of their base mode, so a failed automatic clean
            // shows the same mode name as a successful one.
            LogCleanTypeEnum.AutoClean,
            LogCleanTypeEnum.AutoCleanFailLowPower,
            LogCleanTypeEnum.AutoCleanFailNoWaterBox,
            LogCleanTypeEnum.AutoCleanFailNoMatchMap -> {
                sb.append(getString(R.string.sweeper_auto_clean))
            }
            LogCleanTypeEnum.InSituClean -> {
                sb.append(getString(R.string.sweeper_situ_clean))
            }
            LogCleanTypeEnum.SpotClean -> {
                sb.append(getString(R.string.sweeper_spot_clean))
            }
            LogCleanTypeEnum.PartClean -> {
                sb.append(getString(R.string.sweeper_part_clean))
            }
            LogCleanTypeEnum.SideClean,
            LogCleanTypeEnum.SideCleanFailLowPower,
            LogCleanTypeEnum.SideCleanFailNoWaterBox,
            LogCleanTypeEnum.SideCleanFailNoMatchMap -> {
                sb.append(getString(R.string.sweeper_side_clean))
            }
            LogCleanTypeEnum.AutoMop,
            LogCleanTypeEnum.AutoMopFailLowPower,
            LogCleanTypeEnum.AutoMopFailNoWaterBox,
            LogCleanTypeEnum.AutoMopFailNoMop,
            LogCleanTypeEnum.AutoMopFailNoMatchMap -> {
                sb.append(getString(R.string.sweeper_auto_mop))
            }
            LogCleanTypeEnum.AreaClean -> {
                sb.append(getString(R.string.sweeper_area_clean))
            }
            LogCleanTypeEnum.RoomClean,
            LogCleanTypeEnum.RoomCleanFailLowPower,
            LogCleanTypeEnum.RoomCleanFailNoWaterBox,
            LogCleanTypeEnum.RoomCleanFailNoMatchMap -> {
                sb.append(getString(R.string.sweeper_room_clean))
            }
            LogCleanTypeEnum.PatrolClean -> {
                sb.append(getString(R.string.sweeper_patrol_clean))
            }
            LogCleanTypeEnum.SchemeClean -> {
                sb.append(getString(R.string.sweeper_scheme_clean))
            }
            LogCleanTypeEnum.ScheduleAutoClean -> {
                sb.append(getString(R.string.sweeper_schedule_auto_clean))
            }
            LogCleanTypeEnum.ScheduleSideClean -> {
                sb.append(getString(R.string.sweeper_schedule_side_clean))
            }
            LogCleanTypeEnum.ScheduleAutoMop -> {
                sb.append(getString(R.string.sweeper_schedule_auto_mop))
            }
            LogCleanTypeEnum.ScheduleRoomClean -> {
                sb.append(getString(R.string.sweeper_schedule_room_clean))
            }
            LogCleanTypeEnum.ScheduleSchemeClean -> {
                sb.append(getString(R.string.sweeper_schedule_scheme_clean))
            }
            else -> {
            }
        }
        mModeTV.text = sb.toString()
    }

    // 更新异常文字描述
    private fun updateFailText(log: SweeperLogData) {
        // Only sets the text. Visibility of mFailTV is decided separately in updateFailView. In
        // pro builds, NoWater, NoDust and NoTwoInOne all share the water-box message.
        if (SweeperConfig.isPro()) {
            when (log.faultType) {
                LogFaultTypeEnum.Normal -> {
                    mFailTV.text = null
                }
                LogFaultTypeEnum.LowPower -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_low_power)
                }
                LogFaultTypeEnum.NoWater,
                LogFaultTypeEnum.NoDust,
                LogFaultTypeEnum.NoTwoInOne -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_water_box)
                }
                LogFaultTypeEnum.NoMop -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_mop)
                }
                LogFaultTypeEnum.MapNotMatch -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_match_map)
                }
                else -> {
                    mFailTV.text = null
                }
            }
        } else {
            // Non-pro builds derive the message from the failure suffix of cleanType. These 13
            // types match the failure list in updateFailView one for one, so every log that shows
            // the failure views also gets a message.
            when (log.cleanType) {
                LogCleanTypeEnum.AutoCleanFailLowPower,
                LogCleanTypeEnum.RoomCleanFailLowPower,
                LogCleanTypeEnum.AutoMopFailLowPower,
                LogCleanTypeEnum.SideCleanFailLowPower -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_low_power)
                }
                LogCleanTypeEnum.AutoCleanFailNoWaterBox,
                LogCleanTypeEnum.RoomCleanFailNoWaterBox,
                LogCleanTypeEnum.AutoMopFailNoWaterBox,
                LogCleanTypeEnum.SideCleanFailNoWaterBox -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_water_box)
                }
                LogCleanTypeEnum.AutoCleanFailNoMatchMap,
                LogCleanTypeEnum.RoomCleanFailNoMatchMap,
                LogCleanTypeEnum.AutoMopFailNoMatchMap,
                LogCleanTypeEnum.SideCleanFailNoMatchMap -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_match_map)
                }
                LogCleanTypeEnum.AutoMopFailNoMop -> {
                    mFailTV.setText(R.string.sweeper_setting_log_detail_fail_no_mop)
                }
                else -> {
                    // Success and unlisted types clear any message left over from an earlier
                    // update.
                    mFailTV.text = null
                }
            }
        }
    }

    // 删除日志数据
    private fun deleteLog(log: SweeperLogData) {
        // Deletion starts only from the positive button. Cancel just closes the dialog.
        FlyDialog.build(this)
            .setTitle(R.string.sweeper_setting_log_detail_delete_title)
            .setPositiveButton(R.string.sweeper_setting_log_detail_delete_positive) {
                // Deletes by the loaded log's own id rather than mLogId. While the request runs, a
                // loading mask with the "deleting" text is shown.
                SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().deleteLog(log.id), this@SettingLogDetailActivity)
                    .handleNetworkError(this@SettingLogDetailActivity)
                    .showLoadingMask(this@SettingLogDetailActivity,
                        getString(R.string.sweeper_setting_log_detail_delete_doing))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        // This runs after observeOn, so the failure alert is shown on the main
                        // thread. The error then still reaches the subscriber's error callback,
                        // where it is logged.
                        showAlertMask(R.string.sweeper_setting_log_detail_delete_fail)
                    }
                    .subscribe({
                        // A successful delete closes the screen. No result is set for the caller
                        // here.
                        finish()
                    }, {
                        L.exception(it)
                    })
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    // 分享日志
    private fun shareLog(log: SweeperLogData) {
        // The share starts only after the product lookup for the focused equipment emits. Each
        // emission opens one share, and any error in the chain is only logged.
        SweeperManager.get().focusEquip
            .observeOn(Schedulers.io())
            .toObservable()
            .flatMap {
                ProductPresenter.getProductById(it.productId)
            }
            .subscribe({
                // The callback receives the inflated share layout. It fills that view's own title,
                // map, area and duration fields, not the activity's views.
                ShareUtil.sendCustomLayout(this, "ScreenShot",
                    R.layout.sweeper_activity_setting_log_detail_share,
                    getString(R.string.sweeper_setting_log_detail_share_desc)) { v ->
                    val titleTV: TextView = v.findViewById(R.id.tv_title)
                    val mapIV: ImageView = v.findViewById(R.id.iv_map)
                    val areaTV: TextView = v.findViewById(R.id.tv_area)
                    val durationTV: TextView = v.findViewById(R.id.tv_duration)

                    val titleArray = resources.getStringArray(R.array.sweeper_setting_log_detail_share_title)
                    // Picks a random title. The index is floor(random × size), which stays in the
                    // range 0 to size−1; for example, with size 4 and random 0.93, the index is 3.
                    // An empty array would throw here.
                    titleTV.text = titleArray[(Math.random() * titleArray.size).toInt()]
                    // Float.toString is used without rounding, unlike the detail page. For
                    // example, 1234 becomes "12.34" and 1200 becomes "12.0", followed by the unit
                    // string.
                    areaTV.text = (1f * log.cleanArea / 100).toString() + getString(R.string.sweeper_setting_log_detail_share_area_unit)
                    durationTV.text = log.cleanTime.toString() + getString(R.string.sweeper_setting_log_detail_share_duration_unit)
                    UIUtils.loadImage(log.mapUrl, mapIV)
                }
            }, {
                L.exception(it)
            })

    }

    companion object {
        /**
         * Puts the log id under the "logId" key, which is the same key mLogId reads. Changing one
         * without the other makes getData request an empty id.
         */
        fun buildIntent(context: Context, logId: String): Intent {
            val intent = Intent(context, SettingLogDetailActivity::class.java)
            intent.putExtra("logId", logId)
            return intent
        }
    }
}
