/*
 * Shows the name of the current map in a tappable bar and, when tapped, drops down a
 * MapSelectPopView listing the other stored maps while a caller-supplied mask view is shown behind
 * it. setData must run before any tap, because the click handler relies on the popup and mask it
 * sets. setData stores the map id, map list and mask, decides whether the bar is visible, and
 * wires the popup's callbacks. The popup reports the current map's name back for the bar and hides
 * the bar on error. Picking a map runs a work-status check and then switches the map; the add
 * entry opens map management.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.modules.mapmanage.MemoryListAdapter
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import io.reactivex.android.schedulers.AndroidSchedulers

class MapEntryView : LinearLayout {
    private lateinit var mCurrentMapText: TextView
    private var mMemoryMaps: MemoryMaps ? = null
    /**
     * -1 means no current map; setData hides the bar while it holds this value.
     */
    private var mCurrentMapId: Long = -1
    private lateinit var mMaskView: View
    private var mMapSelectPopView: MapSelectPopView ? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context?) {
        // Inflated with no parent, so the layout root's own params are dropped; the explicit
        // MATCH_PARENT/WRAP_CONTENT params on the next line replace them.
        val view = LayoutInflater.from(context).inflate(R.layout.sweeper_map_entry_view, null)
        addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        view.setOnClickListener {
            val entryHeight = resources.getDimensionPixelOffset(R.dimen.sweeper_map_entry_view_height)
            // The negative y offset lifts the popup over the bar instead of below it, e.g. a 48px
            // bar with 15dp at 3x density (45px) gives -93px.
            mMapSelectPopView!!.showAsDropDown(view, 0, -entryHeight - UIUtils.dip2px(15), Gravity.LEFT)
            // The mask stays visible until the popup's dismiss listener hides it again.
            mMaskView.visibility = View.VISIBLE
        }

        mCurrentMapText = view.findViewById(R.id.map_name)
    }

    fun setData(currentMapId: Long, memoryMaps: MemoryMaps?, maskView: View) {
        mCurrentMapId = currentMapId
        mMemoryMaps = memoryMaps
        mMaskView = maskView

        // The bar is shown only when the id is not -1, the list is non-null and non-empty, and the
        // protocol-version-2 check passes; for example, id 5 with an empty list leaves it GONE.
        if (mCurrentMapId != -1L && mMemoryMaps != null) {
            val mapList = mMemoryMaps!!.mapList
            if (mapList == null || mapList.isEmpty() || !SweeperStatusUtil.isProtocolVersion2()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        } else {
            visibility = View.GONE
        }

        // The popup is created once and reused, so later setData calls refill it rather than
        // stacking new windows.
        if (mMapSelectPopView == null) {
            mMapSelectPopView = MapSelectPopView(context)
        }
        // The popup's setData runs these callbacks synchronously, so this call must follow the
        // visibility decision above, or the GONE set by onErrorCallback would be overwritten.
        mMapSelectPopView!!.setData(mCurrentMapId, mMemoryMaps, onErrorCallback = {
            visibility = View.GONE
        }, currentMapCallback = {
            if (!TextUtils.isEmpty(it.mapName)) {
                mCurrentMapText.text = it.mapName
            } else {
                mCurrentMapText.text = context.resources.getString(R.string.sweeper_map_manage_unnamed)
            }
        }, useMapCallback = { memoryMap ->
            mMapSelectPopView!!.dismiss()
            SweeperStatusUtil.checkWorkStatus(context as BaseActivity)
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                // 类似切换地图的操作
                                MemoryListAdapter.setCurrentMap(context, memoryMap.mapId)
                            },
                            L::exception
                    )
        }, addMapCallback = {
            mMapSelectPopView!!.dismiss()
            SettingEntry.showMapManage(context)
        })

        // This runs on every dismissal (a pick, the add entry, or an outside touch), and INVISIBLE
        // keeps the mask's layout space.
        mMapSelectPopView!!.setOnDismissListener {
            mMaskView.visibility = View.INVISIBLE
        }
    }

}
