/*
 * Creates or edits a cleaning scheme. The user picks a clean mode, taps rooms on a map to add or
 * remove them, and sets suction, water and repeat for each room in an ordered list. init reads the
 * optional scheme from the intent and wires up the map, the list and the delete button, then
 * getData loads the current map so room names can be shown. The mode dialog, the map listener and
 * the picker all change the one scheme object in place and then call checkCanSave, which enables
 * or disables the save menu item. Save and delete both go through SweeperManager and finish with
 * RESULT_OK on success.
 */
package com.netease.intelligent.sweeper.modules.cleanProgram

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.SelectDialog
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.RoomCleanScheme
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.AdjustPickerDialog
import io.reactivex.android.schedulers.AndroidSchedulers

class SchemeEditActivity : BaseActivity() {
    companion object {
        const val KEY_PROGRAM = "program"
        /**
         * A null scheme still goes in as a null extra, so init finds no parcelable and opens the
         * screen in create mode.
         */
        fun buildIntent(context: Context, scheme: CleanScheme? = null): Intent {
            val intent = Intent(context, SchemeEditActivity::class.java)
            intent.putExtra(KEY_PROGRAM, scheme)
            return intent
        }
    }

    /**
     * Assigned in init before anything else reads it. The adapter wraps scheme.roomSettings
     * directly, so map taps and picker edits write into the same list the adapter shows.
     */
    private lateinit var scheme: CleanScheme
    /**
     * Sets the title, whether delete is shown, and how a successful save is reported.
     */
    private var isCreate = true

    private val mAppBar: AppBar by bindView(R.id.app_bar)
    private val mModeLayout: ConstraintLayout by bindView(R.id.cl_mode)
    private val mTvMode: TextView by bindView(R.id.tv_mode)
    private val mTvMap: TextView by bindView(R.id.tv_map)
    private val mMapView: MapView by bindView(R.id.map_img)
    private val mTvOrderTitle: TextView by bindView(R.id.tv_order_title)
    private val mRvOrder: RecyclerView by bindView(R.id.rv_order)
    private val mTvDelete: TextView by bindView(R.id.tv_delete)

    private val mMapController by lazy { MapController() }

    /**
     * Lazy because it needs scheme.roomSettings, which exists only after init assigns scheme.
     * Reading it earlier would throw on the lateinit property.
     */
    private val roomAdapter by lazy {
        RoomAdapter(scheme.roomSettings)
    }

    /**
     * Starts false, so save stays disabled even for an existing scheme until an edit calls
     * checkCanSave.
     */
    private var canSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_edit_scheme)
        // init must run before getData, because getData writes mapId into the scheme that init
        // creates.
        init()
        getData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar_save, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menu_save)
        // Runs again after each invalidateOptionsMenu from checkCanSave, so the enabled state and
        // title colour always follow canSave.
        item.isEnabled = canSave
        // The title is rebuilt as a span: 18dp because the second AbsoluteSizeSpan argument means
        // dip units, blue when saving is allowed and gray otherwise.
        val style = SpannableStringBuilder("保存").apply {
            this.setSpan(
                AbsoluteSizeSpan(18, true), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this.setSpan(ForegroundColorSpan(
                ContextCompat.getColor(this@SchemeEditActivity, if (canSave) R.color.blue_700B_303AB2 else R.color.gray_500T_E0E4E8)
            ), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        item.title = style
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_save -> {
                save()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun init() {
        // 1. 数据 模式处理
        val dataProgram: CleanScheme? = intent.getParcelableExtra(KEY_PROGRAM)
        if (dataProgram == null) {
            isCreate = true
            scheme = CleanScheme()
        } else {
            isCreate = false
            scheme = dataProgram
        }
        mAppBar.setTitle(resources.getString(if (isCreate) {
            R.string.sweeper_scheme_create_title
        } else {
            R.string.sweeper_scheme_edit_title
        }))
        mModeLayout.setOnClickListener {
            showModeDialog()
        }

        // The stored mode value is turned back into its enum so the label can be shown.
        val mode = ModeControlTypeEnum.valueOf(scheme.cleanMode)
        mTvMode.text = mode.getString(this)

        // 2. 地图处理
        mMapController.let { controller ->
            controller.setupWithView(mMapView)
            controller.setMode(MapMode.SelectRoomExcludeForbid)
            // Highlights the rooms already in the scheme, so an edited scheme opens with its rooms
            // selected.
            controller.selectRoom(scheme.roomSettings.map { it.roomId }.toIntArray())
            // Adding a forbidden room only shows an alert and leaves the list unchanged. Removing
            // drops every entry with that roomId. Adding room 3 appends RoomCleanScheme(roomId =
            // 3), which makes it last in the cleaning order.
            controller.setRoomSelectListener { op, room, _, isForbid ->
                when (op) {
                    MapOperation.Add -> {
                        if (isForbid) {
                            showAlertMask(R.string.sweeper_cant_select_room_forbidden)
                        } else {
                            scheme.roomSettings.add(RoomCleanScheme(roomId = room.roomId))
                        }
                    }
                    MapOperation.Remove -> {
                        scheme.roomSettings.removeAll { it.roomId == room.roomId }
                    }
                    else -> {}
                }
                // The list, its visibility and the save state are refreshed after every operation,
                // including ignored ones.
                roomAdapter.notifyDataSetChanged()
                checkOrderVisible()
                checkCanSave()
            }
            // Sets the first visibility, before any room tap.
            checkOrderVisible()
        }

        // 3. 房间列表
        mRvOrder.layoutManager = LinearLayoutManager(this)
        roomAdapter.setOnItemClickListener { adapter, _, position ->
            if (position < 0 || position >= adapter.data.size) {
                return@setOnItemClickListener
            }
            showPicker(adapter.data[position] as RoomCleanScheme, position)
        }
        mRvOrder.adapter = roomAdapter

        // 4. 底部删除
        mTvDelete.visibility = if (isCreate) View.GONE else View.VISIBLE
        mTvDelete.clickWithDebounce {
            delete()
        }
    }

    private fun getData() {
        // 1. 获取地图信息
        SweeperManager.get().mFullInfo?.let {
            scheme.mapId = it.mapId
            SweeperManager.get()
                .getMemoryMap(it.mapId)
                .showLoadingMask(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ map ->
                    if (map == null || map.mapId == 0L) return@subscribe
                    if (map.mapUrl.isNullOrEmpty()) return@subscribe
                    mTvMap.text = if (map.mapName.isNotEmpty()) map.mapName else
                        getString(R.string.sweeper_map_manage_unnamed)
                    // After the image loads, the list is redrawn so convert can look up room names
                    // through the controller.
                    mMapController.setMapUrl(map.mapUrl ?: return@subscribe, onSuccess = {
                        roomAdapter.notifyDataSetChanged()
                    }) {}
                }, L::exception)
        }
    }

    private fun showModeDialog() {
        // Only these two modes are offered, and their order here sets the dialog indexes.
        val modeArr = arrayOf(
            ModeControlTypeEnum.AutoClean,
            ModeControlTypeEnum.MopClean
        )
        val builder = SelectDialog.Builder(this@SchemeEditActivity)
        modeArr.forEachIndexed { _, mode -> 
            builder.addItem(mode.getString(this),
                selected = scheme.cleanMode == mode.value)
        }
        // The index maps back into modeArr because items were added in the same order.
        builder.setOnSingleSelectListener { index ->
            val selectMode = modeArr[index]
            scheme.cleanMode = selectMode.value
            mTvMode.text = selectMode.getString(this)
            checkCanSave()
        }
        builder.show()
    }

    private fun checkOrderVisible() {
        if (scheme.roomSettings.isEmpty()) {
            mTvOrderTitle.visibility = View.GONE
            mRvOrder.visibility = View.GONE
        } else {
            mTvOrderTitle.visibility = View.VISIBLE
            mRvOrder.visibility = View.VISIBLE
        }
    }

    /**
     * The picker opens with the room's current values, where repeatClean == 1 means repeat is on.
     * Its callback writes back into the same object and redraws only that row.
     */
    private fun showPicker(roomCleanScheme: RoomCleanScheme, position: Int) {
        val dialog = AdjustPickerDialog(
            this,
            WindPowerEnum.valueOf(roomCleanScheme.windPower),
            WaterControlEnum.valueOf(roomCleanScheme.waterLevel),
            roomCleanScheme.repeatClean == 1
        ) { power, water, repeat ->
            roomCleanScheme.windPower = power.value
            roomCleanScheme.waterLevel = water.value
            roomCleanScheme.repeatClean = if (repeat) 1 else 0
            roomAdapter.notifyItemChanged(position)
            checkCanSave()
        }
        dialog.show()
    }

    /**
     * addCleanScheme is used for both create and edit. Create finishes at once after a success
     * mask. Edit shows a dialog that must be acknowledged before the screen finishes.
     */
    private fun save() {
        SweeperManager.get().addCleanScheme(scheme)
            .showLoadingMask(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (isCreate) {
                    showSuccMask(R.string.create_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    FlyDialog.build(this@SchemeEditActivity)
                        .setTitle(R.string.sweeper_save_success)
                        .setMessage(R.string.sweeper_scheme_active_next)
                        .setPositiveButton(R.string.i_see) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }.showRealCommonDialog()
                }
            }, {
                // On failure the user is told and the screen stays open with the edits kept.
                it.printStackTrace()
                Toast.makeText(this@SchemeEditActivity, "保存失败", Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Nothing is sent until the user confirms. Cancel only closes the dialog.
     */
    private fun delete() {
        FlyDialog.build(this)
            .setTitle(R.string.sweeper_scheme_delete_title)
            .setMessage(R.string.sweeper_scheme_delete_desc)
            .setPositiveButton(R.string.confirm_delete) {
                // The scheme's id and mapId identify it. On failure a toast appears and the screen
                // stays open.
                SweeperManager.get().deleteCleanScheme(
                    scheme.cleanSchemeId,
                    scheme.mapId
                ).showLoadingMask(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showSuccMask(R.string.delete_success)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, {
                    it.printStackTrace()
                    Toast.makeText(this@SchemeEditActivity, "删除失败", Toast.LENGTH_SHORT).show()
                })
            }
            .setNegativeButton(R.string.cancel)
            .showRealCommonDialog()
    }

    /**
     * A scheme can be saved only while it has at least one room. Emptying the list disables save
     * again.
     */
    private fun checkCanSave() {
        canSave = scheme.roomSettings.isNotEmpty()
        invalidateOptionsMenu()
    }

    /**
     * Inner so that convert can reach mMapController and read room names.
     */
    inner class RoomAdapter(
        data: MutableList<RoomCleanScheme>
    ) : BaseQuickAdapter<RoomCleanScheme, BaseViewHolder>(
        R.layout.sweeper_item_scheme_room, data
    ) {
        override fun convert(holder: BaseViewHolder, item: RoomCleanScheme) {
            val mapInfo = mMapController.getRoom()
            // The order column is the position plus one, so the first row shows 1.
            holder.setText(R.id.tv_order, (holder.adapterPosition + 1).toString())
            // The name comes from the controller's room list. The fallback text shows if the map
            // has not loaded or the room is not on it.
            holder.setText(R.id.tv_name, mapInfo?.roomItemList?.firstOrNull {
                it.roomId == item.roomId
            }?.name ?: "房间名称获取失败")
            holder.setText(R.id.tv_power, WindPowerEnum.valueOf(item.windPower).mName)
            holder.setText(R.id.tv_water, WaterControlEnum.valueOf(item.waterLevel).mName)
            // repeatClean == 1 shows "2次" and any other value shows "1次".
            holder.setText(R.id.tv_cnt, (if (item.repeatClean == 1) 2 else 1).toString() + '次')
        }
    }
}
