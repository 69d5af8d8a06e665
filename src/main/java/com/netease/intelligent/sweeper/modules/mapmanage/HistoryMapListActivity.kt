/*
 * Lists the history map snapshots for the focused sweeper and lets the user add one of them to the
 * saved memory maps. On every start, getData fetches the memory maps and then the history maps. It
 * keeps the memory maps in mMemoryMaps, which the later duplicate and capacity checks and the
 * detail screen need. The inner adapter lays out rows in two ways: pro configs get map rows plus a
 * foot row, and others also get a head row first. Selecting a row runs selectMap's chain of
 * dialogs, status check and add request, and tapping a row opens the detail screen for a result.
 * Both success paths end in finishSuccess.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.HistoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.api.SweeperEntry
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.modules.widget.MapEmptyView
import com.netease.intelligent.sweeper.util.SweeperUtil
import code.solution.widget.dialog.FlyDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class HistoryMapListActivity : BaseActivity() {

    companion object {
        /**
         * The intent carries no extras; the screen loads all its data itself in getData.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, HistoryMapListActivity::class.java)
        }
    }

    private val mContentRV: RecyclerView by bindView(R.id.rv_scheme)

    private val mLoadView: LoadView by bindView(R.id.load_view)

    private val mEmptyView: MapEmptyView by bindView(R.id.view_empty)

    /**
     * Backs the adapter's map rows. It is replaced as a whole, and only when a fetch returns a
     * non-empty list.
     */
    private val mHistoryMapList = ArrayList<HistoryMap>()

    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    internal var REQUEST_DETAIL = 0

    /**
     * Stays null until the first memory-maps emission. While it is null, both selectMap and row
     * clicks do nothing.
     */
    internal var mMemoryMaps: MemoryMaps? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_history_map_list)
        init()
    }

    override fun onStart() {
        super.onStart()
        // Reloading on every onStart refreshes the list after returning from the detail, edit or
        // replace screens.
        getData()
    }

    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)
        mContentRV.layoutManager = LinearLayoutManager(this)
        mContentRV.adapter = HistoryMapAdapter()
        mContentRV.addItemDecoration(DividerItemDecoration())
        mLoadView.setRetryListener {
            getData()
        }
        // The empty view's action resolves the focused equipment and opens its home screen.
        // Failures are only logged.
        mEmptyView.setData(MapEmptyView.Type.HISTORY_MAP_LIST, null) {
            SweeperManager.get().focusEquip.subscribe({
                SweeperEntry.showHome(it.productId, it.id)
            }, { L.exception(it) })
        }
    }

    /**
     * History maps are requested inside flatMap, so they are fetched only after the memory maps
     * have emitted and been stored. Each request has its own timeout handler, and all UI work runs
     * after observeOn on the main thread.
     */
    private fun getData() {
        with(SweeperUtil) {
            SweeperManager.get().getMemoryMaps()
                .subscribeOn(Schedulers.io())
                .handleTimeout(this@HistoryMapListActivity)
                .doOnNext { mMemoryMaps = it }
                .flatMap { SweeperManager.get().getHistoryMaps() }
                .handleListTimeout(this@HistoryMapListActivity)
                .observeOn(AndroidSchedulers.mainThread())
                .handleNetworkError(this@HistoryMapListActivity)
                .showLoadView(this@HistoryMapListActivity, mLoadView, true)
                .subscribe({
                    // An empty result does not clear mHistoryMapList. The old rows stay in memory
                    // while the list view is hidden behind the empty view.
                    if (it.isNotEmpty()) {
                        mHistoryMapList.clear()
                        mHistoryMapList.addAll(it)
                        mContentRV.visibility = View.VISIBLE
                        mContentRV.adapter?.notifyDataSetChanged()
                        mEmptyView.visibility = View.GONE
                    } else {
                        mContentRV.visibility = View.GONE
                        mEmptyView.visibility = View.VISIBLE
                    }
                }, {
                    // Failures are only logged in this subscriber.
                    L.exception(it)
                })
        }
    }

    inner class HistoryMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Row kinds returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private val TYPE_HEAD = 0
        private val TYPE_NORMAL = 1
        private val TYPE_FOOT = 2

        /**
         * Formats createTime, which Date(long) reads as epoch milliseconds, into year/month/day
         * hour:minute in the device locale.
         */
        private val dataFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

        override fun getItemCount(): Int {
            // Pro adds one foot row; others add a head row and a foot row. For example, 3 maps
            // give 4 rows in pro and 5 rows otherwise.
            return mHistoryMapList.size + if (SweeperConfig.isPro()) 1 else 2
        }

        /**
         * Non-pro with 3 maps: position 0 is the head, positions 1 to 3 are maps and position 4 is
         * the foot. Pro with 3 maps: positions 0 to 2 are maps and position 3 is the foot.
         */
        override fun getItemViewType(position: Int): Int {
            return if (SweeperConfig.isPro()) {
                if (position < mHistoryMapList.size) TYPE_NORMAL else TYPE_FOOT
            } else {
                when (position) {
                    0 -> TYPE_HEAD
                    in 1 until mHistoryMapList.size + 1 -> TYPE_NORMAL
                    else -> TYPE_FOOT
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_HEAD -> {
                    val view = layoutInflater.inflate(R.layout.sweeper_activity_history_map_list_head, parent, false)
                    HeadVH(view)
                }
                TYPE_NORMAL -> {
                    val view = layoutInflater.inflate(R.layout.sweeper_activity_history_map_list_item, parent, false)
                    HistoryMapVH(view)
                }
                TYPE_FOOT -> {
                    val view = layoutInflater.inflate(R.layout.sweeper_activity_history_map_list_foot, parent, false)
                    FootVH(view)
                }
                else -> throw RuntimeException()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HistoryMapVH) {
                // Non-pro positions are shifted by the head row, so position 1 reads index 0. Pro
                // positions map straight to indexes.
                val snapshot = mHistoryMapList[if (SweeperConfig.isPro()) position else position - 1]
                UIUtils.loadImage(
                    snapshot.mapImgUrl,
                    holder.mapIV,
                    R.drawable.sweeper_map_empty,
                    R.drawable.sweeper_map_empty
                )
                val modeTV = holder.modeTV
                if (SweeperConfig.isPro()) {
                    modeTV.visibility = View.VISIBLE
                    // A mapType of 1 gets the patrol label and orange styling; every other value
                    // gets the default tag with blue styling.
                    when (snapshot.mapType) {
                        1 -> {
                            modeTV.text = modeTV.resources.getString(R.string.sweeper_history_patrol_mode)
                            modeTV.setTextColor(ContextCompat.getColor(this@HistoryMapListActivity,R.color.orange_900T_F07300))
                            modeTV.background =ContextCompat.getDrawable(this@HistoryMapListActivity,R.drawable.sweeper_history_patrol_tag)
                        }
                        else -> {
                            modeTV.text = modeTV.resources.getString(R.string.sweeper_history_tag)
                            modeTV.setTextColor(ContextCompat.getColor(this@HistoryMapListActivity,R.color.blue_700B_303AB2))
                            modeTV.background =ContextCompat.getDrawable(this@HistoryMapListActivity,R.drawable.sweeper_history_auto_tag)
                        }
                    }
                } else {
                    modeTV.visibility = View.GONE
                }

                holder.timeTV.text = dataFormat.format(Date(snapshot.createTime))
                // Listeners are set again on each bind, so a recycled holder always acts on the
                // snapshot it currently shows.
                holder.selectBtn.setOnClickListener {
                    selectMap(snapshot)
                }
                holder.itemView.setOnClickListener {
                    // The detail screen needs the memory maps, so the click is ignored until they
                    // have loaded.
                    mMemoryMaps?.let {
                        val intent =
                            HistoryMapDetailActivity.buildIntent(this@HistoryMapListActivity, snapshot, it)
                        startActivityForResult(intent, REQUEST_DETAIL)
                    }
                }
            }
        }
    }

    /**
     * The steps run in order: the duplicate dialog, the capacity dialog, the work-status check and
     * then the add request. A loading mask covers the chain, and the success dialog appears only
     * once the add request emits.
     */
    private fun selectMap(historyMap: HistoryMap) {
        mMemoryMaps?.let { mapDetail ->
            with(SweeperUtil) {
                // A map that is already saved asks first; a full list of 5 maps offers to replace one instead
                (if (mapDetail.mapList?.any { it.mapId == historyMap.mapId } == true) {
                    // This Observable only ever completes and never emits. Whichever button is
                    // pressed, no later flatMap runs, so a duplicate map is never added again.
                    Observable.create<Any> { emitter ->
                        FlyDialog.build(this@HistoryMapListActivity)
                            .setTitle(R.string.sweeper_history_map_list_repeat_title)
                            .setPositiveButton(R.string.sweeper_history_map_list_repeat_positive) {
                                SettingEntry.showEditMap(this@HistoryMapListActivity, historyMap.mapId) {
                                    emitter.onComplete()
                                }
                            }
                            .setNegativeButton(R.string.cancel) {
                                emitter.onComplete()
                            }
                            .show()
                    }
                } else {
                    // Emits once so the chain goes on to the capacity check.
                    Observable.just(true)
                }).flatMap {
                    // A null mapList counts as 0 maps. The replace path finishes this screen and
                    // completes without emitting, so no add request follows it.
                    if ((mapDetail.mapList?.size ?: 0) >= 5) {
                        Observable.create<Any> { emitter ->
                            FlyDialog.build(this@HistoryMapListActivity)
                                .setTitle(title = getString(R.string.sweeper_history_map_list_replace_title, 5))
                                .setPositiveButton(R.string.sweeper_history_map_list_replace_positive) {
                                    SettingEntry.showReplaceMap(this@HistoryMapListActivity, historyMap.mapId)
                                    finish()
                                    emitter.onComplete()
                                }
                                .setNegativeButton(R.string.cancel) {
                                    emitter.onComplete()
                                }
                                .show()
                        }
                    } else {
                        // Passes the item on unchanged when there is still room.
                        Observable.just(it)
                    }
                }.flatMap {
                    // The add request is made only for each item this check emits.
                    SweeperStatusUtil.checkWorkStatus(this@HistoryMapListActivity)
                }.flatMap {
                    // Adds the snapshot by its mapId; the result feeds the success dialog below.
                    SweeperManager.get().addMemoryMap(historyMap.mapId)
                }.handleTimeoutWithoutMap(this@HistoryMapListActivity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .handleNetworkError(this@HistoryMapListActivity)
                    .showLoadingMask(this@HistoryMapListActivity, getString(R.string.sweeper_history_map_list_add_doing))
                    .subscribe({
                        // Acknowledging opens the edit screen for the new map, and the list closes
                        // with a result only when that screen calls back.
                        FlyDialog.build(this@HistoryMapListActivity)
                            .setTitle(R.string.sweeper_history_map_list_add_success_title)
                            .setMessage(R.string.sweeper_history_map_list_add_success_message)
                            .setPositiveButton(R.string.i_see) {
                                SettingEntry.showEditMap(this@HistoryMapListActivity, historyMap.mapId) {
                                    finishSuccess()
                                }
                            }
                            .show()
                    }, {
                        // Errors from any step, including the status check and the add request,
                        // end up here and are only logged.
                        L.exception(it)
                    })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the detail screen closes the list; any other result leaves it
        // open.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            finishSuccess()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun finishSuccess() {
        // Other screens are told to refresh their memory-map lists before this screen returns
        // RESULT_OK to its caller and closes.
        EventBus.getDefault().post(RefreshMemoryMapListEvent())
        setResult(Activity.RESULT_OK)
        finish()
    }
    private class HeadVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class FootVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Views are looked up lazily by bindView and are used only for map rows.
     */
    private class HistoryMapVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mapIV: ImageView by bindView(R.id.iv_map)
        val modeTV: TextView by bindView(R.id.tv_mode)
        val timeTV: TextView by bindView(R.id.tv_time)
        val selectBtn: Button by bindView(R.id.btn_select)
    }

}
