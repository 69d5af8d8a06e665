/*
 * Shows a bottom-anchored, full-width dialog that lists the device's cleaning schemes and lets the
 * user pick one, edit one, create one or start the picked one. setData fills the shared mList,
 * which the inner adapter renders. It marks the first entry as selected and the entry matching the
 * device's current scheme id as running. Row taps move the single selection, while the edit icon
 * and the create row open SchemeEditActivity through the host Activity and close the dialog. The
 * bottom button checks the device state held by SweeperManager before passing the selected scheme
 * to the listener set with setOnSchemeStartListener, so that listener should be registered before
 * the user can press the button.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.AreaCleanFlagEnum
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.MopTypeEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.cleanProgram.SchemeEditActivity
import com.netease.intelligent.sweeper.modules.map.model.MapRoom
import com.netease.intelligent.sweeper.modules.util.SweeperManager

/**
 * 方案选择弹窗
 */
class SchemeSelectDialog(private val mContext: Context) :
    BaseDialog(mContext, R.style.DialogTheme_NotBackground) {

    /**
     * Bound to ids in the layout that init sets as content view. mCreate is the create row, and
     * mTvBtn is the bottom button whose text setData switches between cancel and ok.
     */
    private val mSchemeRv: RecyclerView by bindView(R.id.rv_scheme)
    private val mDividerCreate: View by bindView(R.id.create_divider)
    private val mCreate: LinearLayout by bindView(R.id.ll_create)
    private val mTvBtn: TextView by bindView(R.id.tv_btn)

    //数据
    private val mList = mutableListOf<CleanScheme>()

    //适配器
    private val mAdapter by lazy { SchemeControlAdapter() }

    /**
     * Receives the scheme to start. If it is null, the start path only dismisses the dialog.
     */
    private var onStartSchemeListener: ((CleanScheme) -> Unit)? = null

    /**
     * Kept from setData and passed to CleanScheme.name when each row is bound.
     */
    private var mMapRoom: MapRoom? = null

    init {
        // The content view is set first, because every bound view used below comes from this
        // layout.
        setContentView(R.layout.sweeper_dialog_scheme_selector)
        // 点击外部可取消
        setCanceledOnTouchOutside(true)
        // Window attributes are changed only when both the window and its attributes exist;
        // otherwise null is written back.
        val window: Window? = this.window
        var params: WindowManager.LayoutParams? = window?.attributes
        if (window != null && params != null) {
            // 底部弹出，宽度铺满
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            params.y = 0
            params.horizontalMargin = 0f
            params.windowAnimations = R.style.kernel_BottomAnimation
        } else {
            params = null
        }
        this.window?.attributes = params

        mSchemeRv.layoutManager = LinearLayoutManager(mSchemeRv.context)
        // Registering iv_edit is what makes the child-click listener below fire for that icon.
        mAdapter.addChildClickViewIds(R.id.iv_edit)
        // The position check skips clicks whose position is outside the current data, for example
        // during a refresh.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (position in 0 until adapter.data.size) {
                if (view.id == R.id.iv_edit) {
                    //点击编辑
                    toCreateScheme(adapter.data[position] as CleanScheme)
                }
            }
        }
        // Keeps exactly one selected row: all flags are cleared, then the tapped one is set.
        // Tapping index 2 of 3 rows leaves only index 2 checked, and a full refresh redraws every
        // check mark.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (position in 0 until adapter.data.size) {
                adapter.data.forEach {
                    (it as CleanScheme).isSelected = false
                }
                (adapter.data[position] as CleanScheme).isSelected = true
                //刷新数据
                mAdapter.notifyDataSetChanged()
            }
        }
        mSchemeRv.adapter = mAdapter
        mSchemeRv.addItemDecoration(DividerItemDecoration(1.getDp(), 0, 15.getDp()))

        //创建清扫方案
        mCreate.setOnClickListener { createScheme() }

        // With an empty list the button reads cancel, so it only closes the dialog; otherwise it
        // tries to start the selected scheme.
        mTvBtn.setOnClickListener {
            if (mList.isEmpty()) {
                dismiss()
            } else {
                setCleanScheme()
            }
        }
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    fun setOnSchemeStartListener(listener: (CleanScheme) -> Unit) {
        this.onStartSchemeListener = listener
    }

    /**
     * 设置数据
     */
    fun setData(list: List<CleanScheme>, mapRoom: MapRoom?) {
        // Clearing first means repeated calls replace the list instead of appending to it; the
        // adapter reads mList, so one notify at the end is enough.
        mList.clear()
        // With no schemes, the list and its divider are hidden and only the create row stays
        // visible.
        if (list.isEmpty()) {
            mSchemeRv.visibility = View.GONE
            mDividerCreate.visibility = View.GONE
            mTvBtn.text = context.getString(R.string.cancel)
        } else {
            mSchemeRv.visibility = View.VISIBLE
            mDividerCreate.visibility = View.VISIBLE
            mList.addAll(list)
            // setCheck calls first(), which would throw on an empty list, so it runs only in this
            // non-empty branch.
            setCheck()
            mTvBtn.text = context.getString(R.string.ok)
        }
        mMapRoom = mapRoom
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Resets both flags on every scheme, preselects the first one, then marks the one the device
     * is running.
     */
    private fun setCheck() {
        mList.forEach {
            it.isSelected = false
            it.isRunning = false
        }
        mList.first().isSelected = true

        //当前方案id
        val schemeId = SweeperManager.get().mFullInfo?.cleanSchemeId ?: 0L
        if (schemeId > 0) {
            val index = mList.indexOfFirst { scheme ->
                scheme.cleanSchemeId == schemeId
            }
            if (index > -1) {
                mList[index].isRunning = true
            }
        }
    }

    /**
     * 创建清扫方案
     */
    private fun createScheme() {
        // Creation is capped at five schemes: with five or more, an explanatory dialog is shown
        // instead.
        if (mList.size >= 5) {
            FlyDialog.build(context)
                .setTitle(R.string.sweeper_scheme_max_title)
                .setMessage(R.string.sweeper_scheme_max_desc)
                .setPositiveButton(R.string.i_see)
                .showRealCommonDialog()
        } else {
            val device = SweeperManager.get().mFullInfo
            // A null device also fails this test, because null never equals Have_Memory_Map, so
            // creation needs a remembered map.
            if (device?.areaCleanFlag != AreaCleanFlagEnum.Have_Memory_Map) {
                FlyDialog.build(context)
                    .setTitle(R.string.sweeper_scheme_no_memory_title)
                    .setMessage(R.string.sweeper_scheme_no_memory_desc)
                    .setPositiveButton(R.string.i_see)
                    .showRealCommonDialog()
            } else {
                toCreateScheme()
            }
        }
    }

    /**
     * 到编辑
     * cleanScheme == null 表示跳转到创建
     */
    private fun toCreateScheme(cleanScheme: CleanScheme? = null) {
        // Without a scheme this opens creation, with one it opens editing. mContext is cast to
        // Activity so the result returns with request code 100, and the cast fails if the dialog
        // was built from another kind of context.
        val intent = SchemeEditActivity.buildIntent(context, cleanScheme)
        (mContext as Activity).startActivityForResult(intent, 100)
        dismiss()
    }

    /**
     * 启动清扫方案
     */
    private fun setCleanScheme() {
        // May be null if nothing is selected.
        val cleanScheme = mList.find { it.isSelected }
        // If device info is missing, nothing happens and the dialog stays open. Choosing the
        // scheme the device already has only closes the dialog.
        SweeperManager.get().mFullInfo?.let { info ->
            if (cleanScheme?.cleanSchemeId == info.cleanSchemeId) {
                //如果是同一个方案，关闭窗口
                dismiss()
            } else {
                // While a scheme is running, paused, at a breakpoint or recharging after
                // completion, a new scheme is refused with a dialog and the selection dialog stays
                // open.
                if (info.workMode == WorkModeEnum.Scheme_Cleaning || //分区清扫方案中
                    info.workMode == WorkModeEnum.Scheme_Pause || //分区清扫方案暂停
                    info.workMode == WorkModeEnum.Scheme_Breakpoint || //方案断点
                    info.workMode == WorkModeEnum.Scheme_Complete_Recharge //方案完成回充
                ) {
                    FlyDialog.build(context)
                        .setTitle(R.string.sweeper_scheme_cant_new_title)
                        .setMessage(R.string.sweeper_scheme_cant_new_desc)
                        .setPositiveButton(R.string.i_see)
                        .showRealCommonDialog()
                } else {
                    // A new scheme can start only from one of these free modes; any other mode
                    // leads to the cannot-activate dialog below.
                    if (info.workMode == WorkModeEnum.Auto_Free ||   //自由清扫
                        info.workMode == WorkModeEnum.Mop_Free ||    //自由拖扫
                        info.workMode == WorkModeEnum.Spot_Free ||   //定点清扫
                        info.workMode == WorkModeEnum.Side_Free ||   //沿边清扫
                        info.workMode == WorkModeEnum.Zone_Free ||   //区域清扫
                        info.workMode == WorkModeEnum.Patrol_Free || //无人巡航
                        info.workMode == WorkModeEnum.Scheme_Free    //分区清扫方案
                    ) {
                        // A mop scheme cannot start while the mop is uninstalled. Here the confirm
                        // button of the warning also closes this dialog.
                        if (cleanScheme != null && cleanScheme.cleanMode == ModeControlTypeEnum.MopClean.value &&
                            info.mopType == MopTypeEnum.Uninstalled.value
                        ) {
                            //无抹布，不能启动拖扫
                            FlyDialog.build(context)
                                .setTitle(R.string.sweeper_scheme_no_mop_title)
                                .setMessage(R.string.sweeper_scheme_no_mop_desc)
                                .setPositiveButton(R.string.i_see) { dismiss() }
                                .showRealCommonDialog()
                        } else {
                            // The listener gets the selected scheme, and then the dialog closes
                            // either way.
                            cleanScheme?.let {
                                onStartSchemeListener?.invoke(cleanScheme)
                            }
                            dismiss()
                        }
                    } else {
                        FlyDialog.build(context)
                            .setTitle(R.string.sweeper_scheme_cant_active_title)
                            .setMessage(R.string.sweeper_scheme_cant_active_desc)
                            .setPositiveButton(R.string.i_see)
                            .showRealCommonDialog()
                    }
                }
            }
        }
    }

    /**
     * As an inner class it reads mList and mMapRoom directly. It takes mList as its data list,
     * which is why setData and the click handlers only need notifyDataSetChanged.
     */
    private inner class SchemeControlAdapter :
        BaseQuickAdapter<CleanScheme, BaseViewHolder>(
            R.layout.sweeper_dialog_scheme_select_item, mList
        ) {

        override fun convert(holder: BaseViewHolder, item: CleanScheme) {
            holder.setText(
                R.id.tv_content,
                item.name(
                    mMapRoom, ContextCompat.getColor(context, R.color.gray_700B_A4AEBD)
                )
            )
            // The running label is hidden unless this row is the device's current scheme.
            holder.setGone(R.id.tv_running, item.isRunning.not())
            // The check mark follows the single selected flag.
            holder.setVisible(R.id.iv_check, item.isSelected)
        }
    }
}
