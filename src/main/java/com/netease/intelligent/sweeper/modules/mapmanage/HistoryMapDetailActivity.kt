/*
 * Shows one history map passed in through the launching intent (a mode tag, its creation time and
 * its image) and lets the user add it to the device's stored maps. Pressing the select button runs
 * a single Rx chain. It checks the work status, then offers editing if the map is already stored,
 * then offers replacement if five maps are already stored, and only then calls addMemoryMap. The
 * dialog branches complete without emitting, so they skip every later step and the success dialog.
 * A successful add ends with RESULT_OK being set for the caller.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.ScaleImageView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.HistoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HistoryMapDetailActivity : BaseActivity() {

    private val mModeTV: TextView by bindView(R.id.tv_mode)

    private val mTimeTV: TextView by bindView(R.id.tv_time)

    private val mMapIV: ScaleImageView by bindView(R.id.iv_map)

    private val mSelectBtn: Button by bindView(R.id.btn_select)

    /**
     * Read lazily on first use in init or selectMap, so the activity must be started with the
     * extras that buildIntent puts in; a missing extra makes the non-null cast throw.
     */
    private val mHistoryMap: HistoryMap by lazy {
        intent.getSerializableExtra(EXTRA_HISTORY_MAP) as HistoryMap
    }

    internal val mMemoryMaps: MemoryMaps by lazy {
        intent.getSerializableExtra(EXTRA_MEMORY_MAPS) as MemoryMaps
    }

    /**
     * Formats createTime, taken as epoch milliseconds by Date, into year/month/day and 24-hour
     * time in the device's default locale.
     */
    private val mDataFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    companion object {

        private const val EXTRA_HISTORY_MAP = "historyMap"

        private const val EXTRA_MEMORY_MAPS = "memoryMaps"

        // Builds the only intent shape this activity reads: both extras under the private keys
        // above, so callers never handle the key strings.
        fun buildIntent(
            context: Context,
            historyMap: HistoryMap,
            memoryMaps: MemoryMaps
        ): Intent {
            return Intent(context, HistoryMapDetailActivity::class.java)
                .putExtra(EXTRA_HISTORY_MAP, historyMap)
                .putExtra(EXTRA_MEMORY_MAPS, memoryMaps)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_history_map_detail)
        init()
    }

    private fun init() {
        // The mode tag appears only when SweeperConfig.isPro() is true; there, mapType 1 gets the
        // patrol label and orange styling, and every other value gets the auto tag in blue.
        if (SweeperConfig.isPro()) {
            mModeTV.visibility = View.VISIBLE
            if (mHistoryMap.mapType == 1) {
                mModeTV.text = mModeTV.resources.getString(R.string.sweeper_history_patrol_mode)
                mModeTV.setTextColor(ContextCompat.getColor(this, R.color.orange_900T_F07300))
                mModeTV.background = ContextCompat.getDrawable(this, R.drawable.sweeper_history_patrol_tag)
            } else {
                mModeTV.text = mModeTV.resources.getString(R.string.sweeper_history_tag)
                mModeTV.setTextColor(ContextCompat.getColor(this, R.color.blue_700B_303AB2))
                mModeTV.background = ContextCompat.getDrawable(this, R.drawable.sweeper_history_auto_tag)
            }
        } else {
            mModeTV.visibility = View.GONE
        }

        mTimeTV.text = mDataFormat.format(Date(mHistoryMap.createTime))

        UIUtils.loadImage(mHistoryMap.mapImgUrl, mMapIV)

        mSelectBtn.setOnClickListener {
            selectMap()
        }
    }

    private fun selectMap() {
        SweeperUtil.handleTimeoutWithoutMap(
            SweeperStatusUtil.checkWorkStatus(this)
                .flatMap {
                    // A null mapList makes the safe call yield null, which is not equal to true,
                    // so the map counts as not yet stored and the chain passes straight through.
                    if (mMemoryMaps.mapList?.any { it.mapId == mHistoryMap.mapId } == true) {
                        // Neither button emits an item; both only complete, so the later flatMaps,
                        // addMemoryMap and the success dialog never run on this path. The positive
                        // button also opens the edit screen for this map and closes this activity.
                        Observable.create<Any> { emitter ->
                            FlyDialog
                                .build(this)
                                .setTitle(R.string.sweeper_history_map_list_repeat_title)
                                .setPositiveButton(R.string.sweeper_history_map_list_repeat_positive) {
                                    SettingEntry.showEditMap(
                                        this, mHistoryMap.mapId
                                    )
                                    finish()
                                    emitter.onComplete()
                                }
                                .setNegativeButton(
                                    R.string.cancel
                                ) {
                                    emitter.onComplete()
                                }
                                .show()
                        }
                    } else {
                        Observable.just(it)
                    }
                }
                .flatMap {
                    // A null list counts as 0. For example, with 4 stored maps the chain continues
                    // to the add, while 5 or more maps show the replace dialog, whose title is
                    // formatted with the same limit of 5.
                    if ((mMemoryMaps.mapList?.size ?: 0) >= 5) {
                        Observable.create<Any> { emitter ->
                            FlyDialog
                                .build(this)
                                .setTitle(
                                    title = getString(
                                        R.string.sweeper_history_map_list_replace_title,
                                        5
                                    )
                                )
                                .setPositiveButton(R.string.sweeper_history_map_list_replace_positive) {
                                    SettingEntry.showReplaceMap(this, mHistoryMap.mapId)
                                    finish()
                                    emitter.onComplete()
                                }
                                .setNegativeButton(
                                    R.string.cancel
                                ) {
                                    emitter.onComplete()
                                }
                                .show()
                        }
                    } else {
                        Observable.just(it)
                    }
                }
                .flatMap {
                    // Reached only when the map is not stored yet and fewer than five maps exist;
                    // each item emitted here leads to one success dialog.
                    SweeperManager.get().addMemoryMap(mHistoryMap.mapId)
                },
            this
        )
            .observeOn(AndroidSchedulers.mainThread())
            .handleNetworkError(this)
            .showLoadingMask(this, getString(R.string.sweeper_history_map_list_add_doing))
            .subscribe({
                FlyDialog
                    .build(this)
                    .setTitle(R.string.sweeper_history_map_list_add_success_title)
                    .setMessage(R.string.sweeper_history_map_list_add_success_message)
                    .setPositiveButton(R.string.i_see) {
                        finishSuccess()
                    }
                    .show()
            }, {
                // Errors that reach the subscriber are only logged here; no dialog is shown and
                // the activity stays open.
                L.exception(it)
            })
    }

    /**
     * Sets RESULT_OK only after a confirmed add, whereas the edit and replace branches call
     * finish() directly and leave the result unset.
     */
    internal fun finishSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
