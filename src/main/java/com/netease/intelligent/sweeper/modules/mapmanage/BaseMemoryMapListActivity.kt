/*
 * Shows the robot's memory maps in a two-column grid, with pull-to-refresh, a load and retry view,
 * and an empty view. Each resume schedules a reload 1.5 s later that first clears the adapter's
 * cached thumbnails. initData fetches MemoryMaps, moves the map whose id equals currentMapId to
 * the front and hands the list to MemoryListAdapter. If that current map has no URL,
 * fetchCurrentMap requests its block and may reload the list again, limited by retryCount and
 * MAX_COUNT.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.base.widget.refreshlayout.CustomRefreshLayout
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.api.SweeperEntry
import com.netease.intelligent.sweeper.model.MapMask
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.MapEmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class BaseMemoryMapListActivity : BaseActivity() {

    companion object {
        /**
         * Caps the reloads started by fetchCurrentMap: retryCount rises on every success or error,
         * and a reload follows only while it is 1 to 3, so a fourth success does not reload.
         */
        const val MAX_COUNT = 3
    }

    private val mRefreshLayout: CustomRefreshLayout by bindView(R.id.refresh_layout)
    private val mRecyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val mLoadView: LoadView by bindView(R.id.load_view)
    private val mMapEmptyView: MapEmptyView by bindView(R.id.map_empty_view)
    val mMapAddLayout: View by bindView(R.id.map_add_layout)
    private var mAdapter: MemoryListAdapter = MemoryListAdapter(this)
    private var mDataList: MutableList<MemoryMap> = arrayListOf()
    private var mDeleteRunnable: Runnable? = null
    /**
     * mIsReplace and mHistoryId are not read anywhere else here; initData passes them unchanged to
     * the adapter's setData.
     */
    var mIsReplace = false
    var mHistoryId = 0L
    private var mMemoryMaps: MemoryMaps? = null
    var mCurrentMapId = 0L
    var retryCount = 0

    val mAppBar: AppBar by bindView(R.id.appbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_memory_map_list)
        // A pull passes isManual = true, so initData leaves the spinner alone because the layout
        // is already showing it.
        mRefreshLayout.setOnRefreshListener {
            initData(false, true)
        }
        mRefreshLayout.setRefreshEnable(true)

        mLoadView.showLoading()

        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter = mAdapter
        // Retry shows the loading view instead of the refresh spinner, and initData turns
        // pull-to-refresh back on after a failure disabled it.
        mLoadView.setRetryListener(View.OnClickListener {
            mLoadView.showLoading()
            initData(false)

        })
        // The first callback opens the history map screen; the second reads the focused equipment
        // off the main thread and opens its home screen.
        mMapEmptyView.setData(MapEmptyView.Type.MEMORY_MAP_LIST, {
            SettingEntry.showHistoryMap(this)
        }, {
            SweeperManager.get().focusEquip
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        SweeperEntry.showHome(it.productId, it.id)
                    }
        })
        mMapAddLayout.setOnClickListener {
            SettingEntry.showHistoryMap(this)
        }
        // Takes the click and does nothing with it
        findViewById<View>(R.id.shadow).setOnClickListener {

        }
    }

    override fun onResume() {
        super.onResume()
        // A new runnable is built on each resume, so onDestroy can cancel only the one posted
        // last.
        mDeleteRunnable = Runnable {
            mAdapter.mapThumbMap.clear()
            initData(true)
        }
        mAppBar.postDelayed(mDeleteRunnable, 1500)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mDeleteRunnable != null) {
            mAppBar.removeCallbacks(mDeleteRunnable)
        }
    }

    /**
     * refreshVisible sets the spinner only for non-manual loads.
     */
    private fun initData(refreshVisible: Boolean, isManual: Boolean = false) {
        mRefreshLayout.setRefreshEnable(true)
        if (!isManual)
            mRefreshLayout.setRefreshing(refreshVisible)
        SweeperManager.get().getMemoryMaps().observeOn(AndroidSchedulers.mainThread()).handleAnyResponse { true }
                .subscribe({
                    mMemoryMaps = it
                    mRefreshLayout.setRefreshing(false)
                    mLoadView.showContent()
                    mMapEmptyView.visibility = View.GONE
                    val mapList = it.mapList
                    var currentMap: MemoryMap? = null
                    // Example: ids [5, 7, 9] with currentMapId 7 give mDataList [7, 5, 9]. If no
                    // id matches, the order stays as received. mDataList is cleared only in this
                    // branch, so an empty response leaves the old items in the adapter behind the
                    // empty view.
                    if (mapList != null && mapList.isNotEmpty()) {
                        mDataList.clear()
                        mCurrentMapId = it.currentMapId
                        mapList.forEach { map ->
                            if (map.mapId == mCurrentMapId) {
                                currentMap = map
                            } else {
                                mDataList.add(map)
                            }
                        }
                        if (currentMap != null) {
                            mDataList.add(0, currentMap!!)
                            //当前地图URL为空的情况，对当前地图进行刷新
                            if (currentMap!!.mapUrl.isNullOrEmpty()) {
                                fetchCurrentMap(currentMap!!.mapId)
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                        mAdapter.setData(mDataList, mCurrentMapId, mIsReplace, mHistoryId)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        // With no maps, pull-to-refresh is disabled; the next resume or retry
                        // re-enables it.
                        mMapEmptyView.visibility = View.VISIBLE
                        mRefreshLayout.setRefreshEnable(false)
                    }
                }, {
                    // On failure the retry view replaces the content and pulling is disabled until
                    // the retry listener reloads.
                    mRefreshLayout.setRefreshing(false)
                    mLoadView.showRetry()
                    mRefreshLayout.setRefreshEnable(false)
                })
    }

    /**
     * Fetches the block with isCheckMapId = true. Only success reloads the list; errors are
     * logged, but they still count toward MAX_COUNT.
     */
    private fun fetchCurrentMap(mapId: Long) {
        SweeperManager.get().getMemoryMapBlock(mapId, MapMask.Memory, isCheckMapId = true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    retryCount++
                    if (retryCount <= MAX_COUNT) {
                        initData(false)
                    }
                }, {
                    retryCount++
                    L.exception(it)
                })
    }


}
