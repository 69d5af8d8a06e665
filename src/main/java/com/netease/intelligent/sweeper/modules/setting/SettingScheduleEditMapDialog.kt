/*
 * Bottom-anchored dialog for picking one map from a MemoryMaps list, or an "unlimited" choice. The
 * pick is reported through selectListener as a list position, or as INDEX_UNLIMITED. The init
 * block makes the window full width at the bottom and wires the list adapter and the two buttons.
 * The adapter reads memoryMapList and selectedIndex each time it binds a row, so setMemoryMaps and
 * setSelectedIndex refresh the whole list. Each selection path stores the index, calls the
 * listener and then dismisses the dialog.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.content.Context
import android.net.Uri
import android.util.LongSparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.util.MapUtil

import io.reactivex.android.schedulers.AndroidSchedulers

class SettingScheduleEditMapDialog(
  context: Context,
  var memoryMapList: MemoryMaps,
  val selectListener: (Int) -> Unit
) : BaseDialog(context, R.style.DialogTheme_NotBackground) {

  companion object {
    /**
     * This is the same -1 that selectedIndex starts with, so until setSelectedIndex is called no
     * row shows its check mark.
     */
    val INDEX_UNLIMITED = -1
  }

  private val mContentRV by bindView<RecyclerView>(R.id.rv_scheme)
  private val mUnlimitedTV by bindView<TextView>(R.id.tv_unlimited)
  private val mUnlimitedSelectIV by bindView<ImageView>(R.id.iv_unlimited_select)
  private val mCancelBtn by bindView<Button>(R.id.btn_cancel)

  /**
   * Holds a list position or INDEX_UNLIMITED; each bound row compares it with its own position.
   */
  private var selectedIndex = -1

  init {
    setContentView(R.layout.sweeper_activity_setting_schedule_edit_map)

    setCanceledOnTouchOutside(true)
    window?.let {
      val lp = it.attributes
      lp.width = WindowManager.LayoutParams.MATCH_PARENT
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT
      lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
      // With bottom gravity, a zero y offset keeps the dialog flush with the bottom edge of the
      // screen.
      lp.y = 0
      lp.horizontalMargin = 0F
      lp.windowAnimations = R.style.Animation_Dialog_Bottom
      it.attributes = lp
    }

    mContentRV.layoutManager = LinearLayoutManager(context)
    mContentRV.adapter = MapAdapter()
    mContentRV.addItemDecoration(
        DividerItemDecoration(
            UIUtils.dip2px(1F), context.resources.getColor(com.netease.intelligent.base.R.color.line_4),
            0, 0, true, false
        )
    )

    mUnlimitedTV.setOnClickListener {
      setSelectedIndex(INDEX_UNLIMITED)
      selectListener(INDEX_UNLIMITED)
      dismiss()
    }

    mCancelBtn.setOnClickListener {
      dismiss()
    }
  }

  fun setMemoryMaps(memoryMapList: MemoryMaps) {
    this.memoryMapList = memoryMapList
    // selectedIndex is not reset here, so after a swap it points at the same position in the new
    // list.
    mContentRV.adapter?.notifyDataSetChanged()
  }

  fun setSelectedIndex(selectedIndex: Int) {
    this.selectedIndex = selectedIndex
    mContentRV.adapter?.notifyDataSetChanged()

    // The unlimited marker is only updated here; the adapter never touches it.
    mUnlimitedSelectIV.visibility = if (selectedIndex == INDEX_UNLIMITED) View.VISIBLE else View.GONE
  }

  private inner class MapAdapter: RecyclerView.Adapter<MapViewHolder>() {

    private val mapThumbMap = LongSparseArray<Uri>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MapViewHolder {
      val itemView = layoutInflater.inflate(
          R.layout.sweeper_activity_setting_schedule_edit_map_item, parent, false
      )
      return MapViewHolder(itemView)
    }

    /**
     * A null mapList shows as an empty list.
     */
    override fun getItemCount() = memoryMapList.mapList?.size ?: 0

    override fun onBindViewHolder(holder: MapViewHolder, position: Int) {
      val map = memoryMapList.mapList?.get(position)!!

      // The placeholder is set first because a recycled holder may still show an earlier map's
      // image. The tag records which map this holder is now bound to.
      holder.mapIV.setImageResource(R.drawable.sweeper_map_empty)
      holder.mapIV.tag = map.mapId
      val mapUrl = map.mapUrl

      /*
       * 有面图，直接显示缩略图
       * 没有面图，显示在线渲染图
       * 没有在线渲染图，显示空地图
       * */
      if (mapUrl.isNullOrEmpty())
        UIUtils.loadImage(map.mapImgUrl, holder.mapIV)
      else {
        // Thumbnails are cached per mapId for the adapter's lifetime, so a row that rebinds does
        // not fetch again; a failed fetch is dropped, so the next bind tries again.
        val uri = mapThumbMap[map.mapId]
        // During a fetch, doOnSubscribe has stored Uri.EMPTY. A rebind in that window loads that
        // empty Uri instead of starting a second fetch.
        if (uri != null)
          UIUtils.loadImage(uri, holder.mapIV)
        else MapUtil.getMapThumb(context, map.mapId, mapUrl)
            .doOnSubscribe { mapThumbMap.put(map.mapId, Uri.EMPTY) }
            .doOnNext { mapThumbMap.put(map.mapId, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ uri ->
              if (holder.mapIV.tag == map.mapId)
                UIUtils.loadImage(uri, holder.mapIV)
            }, {
              mapThumbMap.remove(map.mapId)
              L.exception(it)
            })
      }

      holder.nameTV.text = if (map.mapName.isNotEmpty())
        map.mapName
      else
        context.getString(R.string.sweeper_map_manage_unnamed)

      // For example, selectedIndex 2 marks only the third row, and -1 marks no row.
      holder.selectIV.visibility = if (position == selectedIndex) View.VISIBLE
      else View.GONE

      holder.itemView.setOnClickListener {
        // The position captured at bind time is what the listener receives as the index into
        // mapList.
        setSelectedIndex(position)
        selectListener(position)
        dismiss()
      }
    }
  }

  /**
   * Each view is looked up lazily from itemView through bindView on first access.
   */
  private class MapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mapIV by bindView<ImageView>(R.id.iv_map)
    val nameTV by bindView<TextView>(R.id.tv_name)
    val selectIV by bindView<ImageView>(R.id.iv_select)
  }
}
