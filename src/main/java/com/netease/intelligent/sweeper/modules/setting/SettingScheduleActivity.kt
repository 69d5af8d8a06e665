/*
 * Shows the user's cleaning schedules in a list and lets them add, edit, delete and switch each
 * one on or off. getData fetches the schedule list, the sweeper settings and, for protocol version
 * 2 only, the stored maps in parallel, and keeps them in fields. The adapter reads mScheduleList
 * directly, so every change to that list is followed by an adapter notification. Adding and
 * editing open SettingScheduleEditActivity for a result and patch the local list. Deleting and
 * toggling call the server first, and each successful change is broadcast through EventBus by
 * sendEvent.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.OnResultProxy
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadView
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.base.widget.dialog.ActionSelectDialog
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.SweeperSettingData
import com.netease.intelligent.sweeper.modules.event.ScheduleDataUpdateEvent
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Desc: Setting-定时界面
 *
 */
class SettingScheduleActivity : BaseActivity() {

    private val mLoadView: LoadView by bindView(R.id.load_view)
    private val mEmptyVG: ViewGroup by bindView(R.id.cl_empty)
    private val mEmptyAddBtn: Button by bindView(R.id.btn_empty_add)
    private val mContextRV: RecyclerView by bindView(R.id.rv_scheme)
    /**
     * Last schedule response from the server; sendEvent writes the current list back into it
     * before posting it.
     */
    private var mScheduleData: SweeperScheduleData? = null
    /**
     * Backing list for the adapter, re-sorted ascending by dayTime after each load, add and edit.
     */
    private val mScheduleList = ArrayList<SweeperScheduleData.SweeperSchedule>()
    private var mSettingData: SweeperSettingData? = null
    private var mMemoryMap: MemoryMaps? = null
    /**
     * Formats a schedule's dayTime, which is minutes after midnight, as a 24-hour clock string.
     */
    private val mTimeFormat = SimpleDateFormat("HH:mm")


    companion object {
        fun buildIntent(context: Context): Intent {
            return Intent(context, SettingScheduleActivity::class.java)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_setting_schedule)
        init()
        getData()
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add -> {
                // Adding waits until the first schedule load has delivered data.
                if (mScheduleData != null) {
                    addSchedule()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun init() {
        mContextRV.layoutManager = LinearLayoutManager(this)
        mContextRV.adapter = SettingScheduleAdapter()
        mContextRV.addItemDecoration(DividerItemDecoration(paddingLeft = UIUtils.dip2px(15)))
        mContextRV.itemAnimator = DefaultItemAnimator()
        // Retrying reloads all three sources, not only the one that failed.
        mLoadView.setRetryListener { getData() }
        mEmptyAddBtn.setOnClickListener { addSchedule() }
    }

    private fun getData() {
        // Each response from the merged stream goes through the same doOnNext and is routed by its
        // type. On older protocols the third source is empty, so the merge completes after two
        // responses.
        SweeperUtil.handleTimeout(
            Observable
                .merge(
                    SweeperManager.get().getSchedule(),
                    SweeperManager.get().getSweeperSetting(),
                    if (SweeperStatusUtil.isProtocolVersion2()) SweeperManager.get().getMemoryMaps() else Observable.empty<ResponseWrapper<MemoryMaps>>()
                ), this)
            .handleNetworkError(this)
            .showLoadView(this, mLoadView)
            .doOnNext {
                when (it) {
                    is SweeperScheduleData -> {
                        mScheduleData = it
                        mScheduleList.clear()
                        it.orderList?.let { list -> mScheduleList.addAll(list) }
                        // Kotlin's sortBy is stable, so schedules with the same dayTime keep their
                        // server order.
                        if (mScheduleList.size > 1) {
                            mScheduleList.sortBy { item -> item.dayTime }
                        }
                    }
                    is SweeperSettingData -> {
                        mSettingData = it
                    }
                    is MemoryMaps -> {
                        // Move the current map to the front of the list
                        val find = it.mapList?.find { item -> item.mapId == it.currentMapId }
                        // If no map matches currentMapId, the server order is kept. Example: [A,
                        // B, C] with C current becomes [C, A, B].
                        if (find != null) {
                            it.mapList?.remove(find)
                            it.mapList?.add(0, find)
                        }
                        mMemoryMap = it
                    }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                L.exception(it)
            }, {
                // Runs only when every source completes without error; a failed load leaves the
                // previous list on screen.
                updateView()
                mContextRV.adapter?.notifyDataSetChanged()
            })
    }

    private fun updateView() {
        // Switches between the empty placeholder and the list. It must run before item
        // notifications so the RecyclerView is visible when its first item arrives.
        if (mScheduleList.isNotEmpty()) {
            mEmptyVG.setVisibility(View.GONE)
            mContextRV.setVisibility(View.VISIBLE)
        } else {
            mEmptyVG.setVisibility(View.VISIBLE)
            mContextRV.setVisibility(View.GONE)
        }
    }

    private fun addSchedule() {
        // At most 10 schedules are allowed; at the limit an alert is shown and the edit page is
        // not opened.
        if (mScheduleList.size >= 10) {
            showAlertMask(getString(R.string.sweeper_setting_schedule_over, 10))
            return
        }

        addScheduleImpl()
    }

    private fun addScheduleImpl() {
        // Returns without feedback if the settings have not loaded yet.
        val settingData = mSettingData ?: return
        val intent = SettingScheduleEditActivity.buildIntent(this@SettingScheduleActivity, null, settingData, mMemoryMap)
        BaseEntry.startActivityForResultAsync(this, intent, object : OnResultProxy.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // The edit page returns the saved schedule under "schedule" and, optionally,
                // updated maps under "memory_map".
                if (resultCode == Activity.RESULT_OK) {
                    (data?.getSerializableExtra("schedule") as SweeperScheduleData.SweeperSchedule?)?.let {
                        mScheduleList.add(it)
                        if (mScheduleList.size > 1) {
                            mScheduleList.sortBy { item -> item.dayTime }
                        }
                        updateView()
                        // The position is looked up after sorting. Example: with 480 (08:00) and
                        // 1200 (20:00) in the list, a new 720 (12:00) lands at index 1.
                        val index = mScheduleList.indexOf(it)
                        mContextRV.adapter?.notifyItemInserted(index)
                        sendEvent()
                    }

                    (data?.getSerializableExtra("memory_map") as MemoryMaps?)?.let {
                        mMemoryMap = it
                    }
                }
            }
        })
    }

    /**
     * Called from a row click with that row's schedule; the edit page gets the schedule to
     * prefill.
     */
    fun editSchedule(schedule: SweeperScheduleData.SweeperSchedule) {
        val settingData = mSettingData ?: return
        // Memory maps are only loaded for protocol 2; the edit page takes none otherwise.
        val intent = SettingScheduleEditActivity.buildIntent(this@SettingScheduleActivity, schedule, settingData, mMemoryMap)
        BaseEntry.startActivityForResultAsync(this, intent, object : OnResultProxy.ActivityResultCallback {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                if (resultCode == Activity.RESULT_OK) {
                    (data?.getSerializableExtra("schedule") as SweeperScheduleData.SweeperSchedule?)?.let {
                        // The returned schedule is matched to the old entry by orderId, not by
                        // identity. If none matches, the list is left unchanged and no event is
                        // sent.
                        val index = mScheduleList.indexOfFirst { item -> item.orderId == it.orderId }
                        if (index >= 0) {
                            mScheduleList.removeAt(index)
                            mScheduleList.add(index, it)
                            if (mScheduleList.size > 1) {
                                mScheduleList.sortBy { item -> item.dayTime }
                            }
                            // A full refresh is used because sorting may have moved the edited
                            // schedule to another position.
                            mContextRV.adapter?.notifyDataSetChanged()
                            sendEvent()
                        }
                    }

                    (data?.getSerializableExtra("memory_map") as MemoryMaps?)?.let {
                        mMemoryMap = it
                    }
                }
            }
        })
    }

    /**
     * Removes a schedule on the server; the local list changes only after the request emits a
     * result.
     */
    fun deleteSchedule(schedule: SweeperScheduleData.SweeperSchedule) {
        SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().deleteSchedule(schedule.orderId), this)
            .handleNetworkError(this)
            .map {
                // The index is taken before removal so notifyItemRemoved gets the old position. It
                // is -1 if the schedule is no longer in the list, and the UI update is then
                // skipped.
                val index = mScheduleList.indexOf(schedule)
                mScheduleList.remove(schedule)
                return@map index
            }
            .doOnNext { sendEvent() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it >= 0) {
                    updateView()
                    mContextRV.adapter?.notifyItemRemoved(it)
                }
            }, {
                L.exception(it)
            })
    }

    /**
     * Updates the switch optimistically. The schedule is changed in place and the row is refreshed
     * before the request is sent.
     */
    fun setScheduleEnable(schedule: SweeperScheduleData.SweeperSchedule, isEnable: Boolean) {
        schedule.enable = if (isEnable) 1 else 0
        // weekday is rebuilt by converting it to a repeat mode and back with the schedule's
        // dayTime.
        schedule.weekday = SweeperUtil.repeatModeToWeekday(SweeperUtil.weekdayToRepeatMode(schedule.repeat, schedule.weekday), schedule.dayTime)
        val index = mScheduleList.indexOf(schedule)
        if (index >= 0) {
            // Deferred with post so the adapter is not notified from inside the switch's own
            // checked-change callback.
            mContextRV.post { mContextRV.adapter?.notifyItemChanged(index) }
        }

        SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setSchedule(schedule), this)
            .handleNetworkError(this)
            .doOnNext { sendEvent() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Revert the switch state when the request fails
                schedule.enable = if (isEnable) 0 else 1
                // Only enable is restored here; weekday keeps the value computed before the
                // request.
                val index = mScheduleList.indexOf(schedule)
                if (index >= 0) {
                    mContextRV.post { mContextRV.adapter?.notifyItemChanged(index) }
                }
            }
            .subscribe({

            }, {
                L.exception(it)
            })
    }

    /**
     * Every add, edit, delete and successful toggle ends here. If no schedule data was ever
     * loaded, the event carries null.
     */
    private fun sendEvent() {
        mScheduleData?.orderList = mScheduleList
        EventBus.getDefault().post(ScheduleDataUpdateEvent(mScheduleData))
    }


    /**
     * Holds one row's views: the time, the description line and the on/off switch.
     */
    class SettingScheduleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeTV: TextView by bindView(R.id.tv_time)
        val descTV: TextView by bindView(R.id.tv_desc)
        val enableSwitch: Switch by bindView(R.id.switch_enable)
    }


    /**
     * Inner class, so it reads the activity's list, formatter and map data directly.
     */
    inner class SettingScheduleAdapter : RecyclerView.Adapter<SettingScheduleVH>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingScheduleVH {
            val view = layoutInflater.inflate(R.layout.sweeper_activity_setting_schedule_item, parent, false)
            return SettingScheduleVH(view)
        }

        override fun getItemCount(): Int {
            return mScheduleList.size
        }

        override fun getItemId(position: Int): Long {
            // Uses the server orderId as the row id.
            return mScheduleList[position].orderId.toLong()
        }

        override fun onBindViewHolder(holder: SettingScheduleVH, position: Int) {
            val schedule = mScheduleList[position]

            val calendar = Calendar.getInstance()
            // The calendar is cleared so only hour and minute matter. Example: dayTime 510 gives 8
            // and 30, shown as "08:30".
            calendar.clear()
            calendar.set(Calendar.HOUR_OF_DAY, schedule.dayTime / 60)
            calendar.set(Calendar.MINUTE, schedule.dayTime % 60)
            holder.timeTV.text = mTimeFormat.format(calendar.time)
            // Disabled text marks a switched-off schedule.
            holder.timeTV.isEnabled = schedule.enable == 1

            val descSB = StringBuffer()
            val split = getString(R.string.sweeper_setting_schedule_item_split)
            // A positive cleanSchemeId shows the scheme label instead of the clean mode. The
            // repeat text follows, then the map name on protocol 2.
            descSB.append(if (schedule.cleanSchemeId > 0) {
                getString(R.string.sweeper_scheme_play)
            } else {
                schedule.cleanMode.getString(this@SettingScheduleActivity)
            })
            descSB.append(split)
            descSB.append(SweeperUtil.weekdayToRepeatMode(schedule.repeat, schedule.weekday).getTypeString(this@SettingScheduleActivity))
            if (SweeperStatusUtil.isProtocolVersion2()) {
                // The map name is added only if the schedule's mapId matches a stored map; an
                // empty name shows the unnamed label.
                val map = mMemoryMap?.mapList?.find { it.mapId == schedule.mapId }
                if (map != null) {
                    descSB.append(split)
                    descSB.append(if (map.mapName.isEmpty()) getString(R.string.sweeper_map_manage_unnamed) else map.mapName)
                }
            }
            holder.descTV.text = descSB.toString()
            holder.descTV.isEnabled = schedule.enable == 1

            // The listener is attached before isChecked is set, so binding also fires it. The
            // comparison with the current enable value keeps binding from sending a request.
            holder.enableSwitch.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked != (schedule.enable == 1)) {
                    setScheduleEnable(schedule, isChecked)
                }
            }
            holder.enableSwitch.isChecked = schedule.enable == 1

            holder.itemView.setOnClickListener {
                editSchedule(schedule)
            }

            holder.itemView.setOnLongClickListener {
                // The dialog has a single item, so any selection deletes the schedule.
                ActionSelectDialog(this@SettingScheduleActivity)
                    .renderItems(listOf(getString(R.string.delete_confirm)))
                    .onSelectCallBack(object : ActionSelectDialog.OnSelectCallBack {
                        override fun onSelect(index: Int) {
                            deleteSchedule(schedule)
                        }
                    }).show()
                // Returning true consumes the long press, so no click follows it.
                return@setOnLongClickListener true
            }
        }

    }


}
