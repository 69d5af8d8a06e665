/*
 * Builds a popup that lists stored maps: a header with the map in use, one row for each other map,
 * and an add-map entry. The constructor inflates the layout and fixes the width, wrap height and
 * outside-touch dismissal. Each setData call rebuilds the rows from a MemoryMaps and reports
 * results through callbacks instead of acting itself. A row tap hands back that row's MemoryMap,
 * the add entry calls addMapCallback, and an empty list or an unmatched current id calls
 * onErrorCallback.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps

class MapSelectPopView : PopupWindow {
    private var mContext : Context? = null
    private lateinit var mCurrentUseMapName : TextView
    private lateinit var mContainer : LinearLayout
    private lateinit var mAddMap : View

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context?) {
        mContext = context
        val contentView = LayoutInflater.from(context).inflate(R.layout.sweeper_map_select_layout, null)
        mCurrentUseMapName = contentView.findViewById<TextView>(R.id.current_map_name)
        mAddMap = contentView.findViewById<View>(R.id.map_add)
        mContainer = contentView.findViewById<LinearLayout>(R.id.container)
        setContentView(contentView)
        setWidth(context!!.resources.getDimensionPixelOffset(R.dimen.sweeper_map_pop_view_width))
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        isTouchable = true
        isOutsideTouchable = true
        // A non-null background lets outside touches dismiss the popup on older Android versions;
        // a ColorDrawable with no color is transparent.
        setBackgroundDrawable(ColorDrawable())
    }


    fun setData(currentMapId: Long, memoryMaps: MemoryMaps?, onErrorCallback: () -> Unit, currentMapCallback: (memoryMap: MemoryMap) -> Unit, useMapCallback : (memoryMap: MemoryMap) -> Unit, addMapCallback: () -> Unit) {
        var currentMemoryMap : MemoryMap ? = null
        // Rows from the previous call are cleared, so repeated calls do not duplicate them.
        mContainer.removeAllViews()
        if(memoryMaps != null && memoryMaps.mapList != null) {
            if(memoryMaps.mapList!!.isNotEmpty()) {
                for(mapItem in memoryMaps.mapList!!) {
                    // The current map goes to the header, not a row; if several items share the
                    // id, the last one wins and none of them is rendered.
                    if(mapItem.mapId == currentMapId) {
                        currentMemoryMap = mapItem
                        continue
                    }
                    renderItems(mapItem, useMapCallback)
                }
            } else {
                // A null map list skips this branch, so the error is instead raised below, unless
                // the id is 0.
                onErrorCallback.invoke()
            }
        }

        // Id 0 always yields a placeholder named with the anonymous string, even after a match or
        // after the error above; for example, id 0 with an empty list calls both onErrorCallback
        // and currentMapCallback.
        if(currentMapId == 0L) {
            currentMemoryMap = MemoryMap()
            currentMemoryMap.mapName = mContext!!.resources.getString(R.string.sweeper_map_manage_anonymous)
        }
        // Null when no item matched, e.g. id 7 against items 3 and 5: both rows render and the
        // error still fires.
        if(currentMemoryMap == null) {
            onErrorCallback.invoke()
        } else {
            currentMapCallback.invoke(currentMemoryMap)
            if (!TextUtils.isEmpty(currentMemoryMap.mapName)) {
                mCurrentUseMapName.text = currentMemoryMap.mapName
            } else {
                mCurrentUseMapName.text = mContext!!.resources.getString(R.string.sweeper_map_manage_unnamed)
            }
        }
        // The listener is replaced on each call, so only the latest addMapCallback runs.
        mAddMap.setOnClickListener{addMapCallback.invoke()}
    }

    private fun renderItems(memoryMap: MemoryMap, useMapCallback : (memoryMap: MemoryMap) -> Unit) {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.sweeper_map_select_layout_item, null)
        val mapNameText = itemView.findViewById<TextView>(R.id.map_name)
        val mapUseText: View = itemView.findViewById(R.id.map_use)
        // Each row captures its own MemoryMap, so the callback receives the tapped item.
        itemView.setOnClickListener{useMapCallback.invoke(memoryMap)}
        mContainer.addView(itemView)
        if(!TextUtils.isEmpty(memoryMap.mapName)) {
            mapNameText.text = memoryMap.mapName
        } else {
            mapNameText.text = mContext!!.resources.getString(R.string.sweeper_map_manage_unnamed)
        }
    }

}
