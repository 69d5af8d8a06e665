/*
 * Shows saved maps as cards with a thumbnail, a name, an action button and an edit icon; the
 * margin rules assume two columns. setData stores the list and a mode: in replace mode the button
 * replaces the map with id historyMapId by the chosen map, otherwise it makes the chosen map the
 * device's current one. Thumbnails are cached by map id in mapThumbMap, which all holders share.
 * Each holder records which map it shows, so late async results do not land on a recycled card.
 * The two companion functions make the network calls, show a loading mask and post
 * RefreshMemoryMapListEvent on success.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.Action
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.home.HomeActivity
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.MapUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * activity is the screen that SettingEntry.showEditMap opens the edit page from when a card is
 * tapped.
 */
class MemoryListAdapter(val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mDataList: List<MemoryMap> = ArrayList()
    /**
     * Holds the loaded thumbnail Uri for each map id. Uri.EMPTY is put in when a fetch starts, so
     * a second bind of the same map takes the cached branch and does not start another fetch. On
     * error the entry is removed, so the next bind tries again.
     */
    val mapThumbMap = LongSparseArray<Uri>()
    /**
     * A card whose mapId equals this id gets the disabled "current use" button. The default 0
     * matches only a map whose id is 0.
     */
    private var mCurrentMapId: Long = 0L
    private var mIsReplace= false
    /**
     * Used only in replace mode, as the map that the chosen map replaces.
     */
    private var mHistoryMapId: Long = 0

    /**
     * Swaps the list and the mode without notifying the RecyclerView, so the caller has to trigger
     * a refresh afterwards.
     */
    fun setData(dataList: List<MemoryMap>, currentMapId: Long = 0 , isReplace: Boolean = false, historyMapId: Long = 0) {
        mDataList = dataList
        mIsReplace = isReplace
        mCurrentMapId = currentMapId
        mHistoryMapId = historyMapId
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sweeper_activity_memory_map_list_item, null)
        return NormalViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        L.debug("MemoryListAdapter", "position--C-->$position---")
        val map = mDataList[position]
        (holder as NormalViewHolder).bindData(map, position, mDataList, mCurrentMapId, mIsReplace, mHistoryMapId)
    }

    /**
     * Inner class, so it can reach mapThumbMap and activity of the adapter.
     */
    inner class NormalViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {
        val mMapName: TextView by bindView(R.id.map_name)
        val mMapUse: Button by bindView(R.id.map_use)
        val mMapImageView: ImageView by bindView(R.id.map_img)
        val mInnerLayout: View by bindView(R.id.inner_layout)
        val mLoadingView: View by bindView(R.id.loading_view)
        val mEditIcon: ImageView by bindView(R.id.edit_icon)
        private var mMapViewWidth = 0
        /**
         * Set at the start of every bind; async callbacks compare it with the map they were
         * started for and skip view updates once the holder shows another map.
         */
        private var mBoundMapId: Long = 0L


        fun bindData(memoryMap: MemoryMap, position: Int, dataList: List<MemoryMap>, currentMapId: Long = 0 , isReplace: Boolean = false, historyMapId : Long ) {
            // Falls back to the "unnamed" string when mapName is null or empty.
            if (!TextUtils.isEmpty(memoryMap.mapName)) {
                mMapName.text = memoryMap.mapName
            }  else {
                mMapName.text = itemView.context.resources.getString(R.string.sweeper_map_manage_unnamed)
            }
            var bitmap: Uri?
            mBoundMapId = memoryMap.mapId
            //先显示loading状态
            mLoadingView.visibility = View.VISIBLE
            // INVISIBLE keeps the image's space in the layout while the loading view shows.
            mMapImageView.visibility = View.INVISIBLE
            val mapUrl = memoryMap.mapUrl
            // Without mapUrl, the card shows mapImgUrl or the empty placeholder and leaves the
            // loading state at once.
            if (mapUrl.isNullOrEmpty()) {
                if (memoryMap.mapImgUrl.isNullOrEmpty()) {
                    mMapImageView.setImageResource(R.drawable.sweeper_map_empty)
                } else {
                    UIUtils.loadImage(memoryMap.mapImgUrl!!, mMapImageView)
                }
                mLoadingView.visibility = View.GONE
                mMapImageView.visibility = View.VISIBLE
            } else {
                // A non-null entry means the thumbnail was fetched or a fetch is already under
                // way.
                bitmap = mapThumbMap.get(memoryMap.mapId)
                if (bitmap != null) {
                    UIUtils.loadImage(bitmap, mMapImageView)
                    mLoadingView.visibility = View.GONE
                    mMapImageView.visibility = View.VISIBLE
                } else {
                    // doOnSubscribe marks the fetch as started and doOnNext stores the result
                    // before the switch to the main thread, so the cache is filled even when this
                    // holder has moved on. The subscription is not kept or disposed here.
                    MapUtil.getMapThumb(itemView.context, memoryMap.mapId, mapUrl)
                            .doOnSubscribe { mapThumbMap.put(memoryMap.mapId, Uri.EMPTY) }
                            .doOnNext { mapThumbMap.put(memoryMap.mapId, it) }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ uri ->
                                if (mBoundMapId == memoryMap.mapId) {
                                    // Only updates the views if this holder still shows the same
                                    // map.
                                    mLoadingView.visibility = View.GONE
                                    mMapImageView.visibility = View.VISIBLE
                                    UIUtils.loadImage(uri, mMapImageView)
                                }
                            }, {
                                // Dropping the marker lets a later bind start a new fetch.
                                mapThumbMap.remove(memoryMap.mapId)
                                if (mBoundMapId == memoryMap.mapId) {
                                    mMapImageView.setImageResource(R.drawable.sweeper_map_empty)
                                    mLoadingView.visibility = View.GONE
                                    mMapImageView.visibility = View.VISIBLE
                                }
                                L.exception(it)
                            })
                }
            }

            //动态修改内部布局的margin
            val lp2 = mInnerLayout.layoutParams as LinearLayout.LayoutParams
            // Positions 0 and 1 form the first row and get a 15dp top margin; every other card
            // gets 20dp.
            if (position == 0 || position == 1) {
                lp2.topMargin = UIUtils.dip2px(15)
                lp2.bottomMargin = UIUtils.dip2px(0)
            } else {
                lp2.topMargin = UIUtils.dip2px(20)
                lp2.bottomMargin = UIUtils.dip2px(0)
            }
            // Even positions (left column) get a 5dp start margin, odd ones (right column) a 5dp
            // end margin. For example, position 3 gets top 20dp, start 0, end 5dp.
            if (position % 2 == 0) {
                lp2.marginStart = UIUtils.dip2px(5)
                lp2.marginEnd = UIUtils.dip2px(0)
            } else {
                lp2.marginStart = UIUtils.dip2px(0)
                lp2.marginEnd = UIUtils.dip2px(5)
            }
            mInnerLayout.layoutParams = lp2

            // The button is reset to its enabled 65x24dp blue default on each bind, because a
            // recycled holder may still carry the current-map style.
            val lp = mMapUse.layoutParams as RelativeLayout.LayoutParams
            lp.width = UIUtils.dip2px(65)
            lp.height = UIUtils.dip2px(24)
            mMapUse.isEnabled = true
            mMapUse.setBackgroundResource(R.drawable.bg_btn_blue)
            mMapUse.setTextColor(itemView.context.resources.getColorStateList(R.color.txt_btn_blue))
            // Replace mode hides the edit icon and shows every button as "replace", including the
            // current map's.
            if (isReplace) {
                mEditIcon.visibility = View.GONE
                mMapUse.text = itemView.context.resources.getString(R.string.sweeper_map_replace)
            } else {
                mEditIcon.visibility = View.VISIBLE
                // The current map's button is wider (80dp), disabled and styled as selected.
                if (memoryMap.mapId == currentMapId) {
                    mMapUse.text = itemView.context.resources.getString(R.string.sweeper_map_current_use)
                    lp.width = UIUtils.dip2px(80)
                    lp.height = UIUtils.dip2px(24)
                    mMapUse.isEnabled = false
                    mMapUse.setBackgroundResource(R.drawable.bg_btn_blue_select_round)
                    mMapUse.setTextColor(itemView.context.resources.getColorStateList(R.color.btn_white_normal_txt))
                }else {
                    mMapUse.text = itemView.context.resources.getString(R.string.sweeper_map_use)
                }
                mMapUse.layoutParams = lp
            }

            // The measured item width is cached; the image height keeps a 30:23 ratio to it
            mMapViewWidth = SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).getInt("MEMORY_MAP_ITEM_WIDTH")
            // A width of 0 means no card has been measured yet. The listener waits for the first
            // layout with a positive width, then sets the height from it (width 230px gives 300px)
            // and saves the width for later binds and later launches.
            if (mMapViewWidth == 0) {
                mMapImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (mMapImageView.width > 0) {
                            mMapViewWidth = mMapImageView.width
                            val lp = mMapImageView.layoutParams as RelativeLayout.LayoutParams
                            lp.width = mMapViewWidth
                            lp.height = (mMapViewWidth * 30) / 23
                            mMapImageView.layoutParams = lp

                            L.debug("MemoryListAdapter", "mMapView.width--A-->$position---$mMapViewWidth")
                            // Removing the listener makes the measurement run once for this view
                            // instead of on every layout pass.
                            mMapImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            SharedPrefsManager.getInstance(BaseApplication.getContext() as CustomContext).setInt("MEMORY_MAP_ITEM_WIDTH", mMapImageView.width)
                        }
                    }
                })
            } else {
                // The cached width is applied directly, so no layout pass is needed. For example,
                // a cached 230 gives a height of 300.
                val lp = mMapImageView.layoutParams as RelativeLayout.LayoutParams
                lp.width = mMapViewWidth
                lp.height = (mMapViewWidth * 30) / 23
                mMapImageView.layoutParams = lp
                L.debug("MemoryListAdapter", "mMapView.width--B-->$position---$mMapViewWidth")
            }

            // isReplace, currentMapId and historyMapId are captured from this bind, so the click
            // uses the values set by the last setData before binding.
            mMapUse.setOnClickListener {
                if (isReplace) {
                    replaceCurrentMap(itemView.context, historyMapId, memoryMap.mapId)
                } else {
                    // Clicking the current map's button does nothing; the button is also disabled
                    // for it outside replace mode.
                    if (memoryMap.mapId != currentMapId) {
                        // The switch only runs if the device work-status check emits; errors from
                        // it are only logged. The item's context is cast to BaseActivity.
                        val observable = SweeperStatusUtil.checkWorkStatus(itemView.context as BaseActivity)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                        observable.subscribe({
                            setCurrentMap(itemView.context, memoryMap.mapId)
                        }, L::exception)
                    }
                }
            }

            // Tapping the card opens the map's edit page, except in replace mode.
            itemView.setOnClickListener {
                if (!isReplace) {
                    SettingEntry.showEditMap(activity, memoryMap.mapId)
                }
            }
        }
    }

    companion object {

        /**
         * Gets the focused device on the io scheduler and calls the set-current-map API with its
         * id, behind a loading mask. On success it shows a success mask, opens HomeActivity and
         * posts a refresh event carrying mapId; on failure it shows a fail mask. context must be a
         * BaseActivity.
         */
        fun setCurrentMap(context: Context, mapId: Long) {
            val observable = SweeperManager.get().focusEquip.subscribeOn(Schedulers.io())
                    .toObservable().flatMap { equip ->
                        RetrofitUtil.createService(Action::class.java).setCurrentMap(equip.id, mapId)
                    }
            val resultObs = observable.showLoadingMask(
                    context as BaseActivity,
                    context.resources.getString(R.string.sweeper_map_switching)
            )
                    .handleAnyResponse({ true })
                    .observeOn(AndroidSchedulers.mainThread())

            resultObs.subscribe(
                    {
                        context.showSuccMask(R.string.sweeper_map_switch_success)
                        context.startActivity(HomeActivity.buildIntent())
                        EventBus.getDefault().post(RefreshMemoryMapListEvent(mapId))
                    },
                    {
                        context.showFailMask(R.string.sweeper_map_switch_fail)
                    }

            )
        }


        /**
         * Calls addMemoryMap with both ids behind a loading mask. On success a dialog is shown;
         * pressing its button finishes the current activity, opens the edit page of historyMapId
         * and posts a refresh event without an id. On failure a dialog shows only a dismiss
         * button.
         */
        fun replaceCurrentMap(context: Context, historyMapId: Long, memoryMapId: Long) {
            val observable = SweeperManager.get().addMemoryMap(historyMapId, memoryMapId)
            val resultObs = observable.showLoadingMask(
                    context as BaseActivity,
                    context.resources.getString(R.string.sweeper_map_replacing)
            )
                    .handleAnyResponse({ true })
                    .observeOn(AndroidSchedulers.mainThread())

            resultObs.subscribe(
                    {
                        FlyDialog.build(context)
                                .setTitle(R.string.sweeper_map_replace_success_title)
                                .setMessage(R.string.sweeper_map_replace_success_content)
                                .setPositiveButton(R.string.i_see) {
                                    (context as BaseActivity).finish()
                                    SettingEntry.showEditMap(context, historyMapId)
                                    EventBus.getDefault().post(RefreshMemoryMapListEvent())
                                }
                                .show()
                    },
                    {
                        FlyDialog.build(context)
                                .setMessage(R.string.sweeper_map_replace_fail)
                                .setPositiveButton(R.string.i_see) {
                                }
                                .show()
                    }

            )
        }

    }

}
