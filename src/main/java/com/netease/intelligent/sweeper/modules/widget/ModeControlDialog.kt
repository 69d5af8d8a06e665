/*
 * Shows a dialog anchored to the bottom of the screen that lists modes in a RecyclerView, lets the
 * user tap one, and hands the choice to a save callback. The list is built once at construction
 * with three entries, and the last one depends on SweeperConfig.isPro(). The selection lives in
 * mMode. setMode, called by callers or by a row tap, stores it and redraws every row so that only
 * the matching row shows the check mark and tinted background. mIsChangeMode records whether a row
 * was tapped since the last show or dismiss, and it is passed to the save listener along with the
 * dialog and the mode.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.DividerItemDecoration
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig

/**
 * @describe 模式选择弹框
 */
class ModeControlDialog(context: Context) : BaseDialog(context, R.style.DialogTheme_NotBackground) {
    /**
     * Stays null until setMode runs; while it is null the save button only dismisses the dialog.
     */
    private var mMode: Mode? = null
    private val mModeRV by bindView<RecyclerView>(R.id.rv_scheme)
    private val mSaveTV by bindView<TextView>(R.id.tv_save)
    /**
     * When a mode is set, the save handler calls this and does not dismiss, so the listener
     * decides whether to close the dialog through the dialog argument.
     */
    private var mSaveListener: ((ModeControlDialog, Mode, Boolean) -> Unit)? = null
    private val modeList = mutableListOf<Mode>()
    /**
     * Set only by a row tap and cleared by show() and dismiss(), so calling setMode from outside
     * does not count as a change.
     */
    private var mIsChangeMode = false

    init {
        setContentView(R.layout.sweeper_dialog_mode_control)

        setCanceledOnTouchOutside(true)

        // The dialog becomes a full-width sheet at the bottom, with its height taken from content
        // and with the kernel_BottomAnimation style.
        window?.let {
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params.y = 0
            params.horizontalMargin = 0f
            params.windowAnimations = R.style.kernel_BottomAnimation
            it.attributes = params
        }

        // The list is filled before the adapter is attached, so the first getItemCount already
        // sees all three entries.
        initModeList()

        mModeRV.layoutManager = LinearLayoutManager(context)
        mModeRV.adapter = ModeControlAdapter()
        mModeRV.addItemDecoration(
            DividerItemDecoration(
                UIUtils.dip2px(1)
            )
        )
        mSaveTV.setOnClickListener {
            val mode = mMode
            // With no listener set and a mode chosen, tapping save does nothing.
            if (mode != null) {
                mSaveListener?.invoke(this, mode, mIsChangeMode)
            } else {
                dismiss()
            }
        }
    }

    private inner class ModeControlAdapter : RecyclerView.Adapter<ModeControlVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModeControlVH {
            val view = layoutInflater.inflate(R.layout.sweeper_dialog_mode_control_item, parent, false)
            return ModeControlVH(view)
        }

        override fun getItemCount(): Int {
            return modeList.size
        }

        override fun onBindViewHolder(holder: ModeControlVH, position: Int) {
            val data = modeList[position]

            holder.imageIV.setImageResource(data.imageId)
            holder.nameTV.setText(data.nameId)
            holder.recommendTV.visibility =
                if (data.isRecommend) View.VISIBLE else View.GONE
            holder.descTV.setText(data.descId)

            // The check mark and the background both compare against mMode, so a row is only
            // updated when it is rebound.
            holder.checkIV.visibility =
                if (mMode == data) View.VISIBLE else View.INVISIBLE

            holder.bg.setBackgroundColor(
                if (mMode == data) ContextCompat.getColor(
                    context,
                    R.color.blue_100_EBEDFF
                ) else Color.TRANSPARENT
            )

            // The flag is set before setMode rebinds the rows, so tapping the row that is already
            // selected still counts as a change.
            holder.itemView.setOnClickListener {
                mIsChangeMode = true
                setMode(data)
            }
        }
    }

    private class ModeControlVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageIV by bindView<ImageView>(R.id.iv_image)
        val nameTV by bindView<TextView>(R.id.tv_name)
        val recommendTV by bindView<TextView>(R.id.tv_recommend)
        val descTV by bindView<TextView>(R.id.tv_desc)

        val checkIV by bindView<ImageView>(R.id.iv_check)
        val bg by bindView<View>(R.id.bg)
    }

    /**
     * The list is read once when the dialog is built: Auto, Mop, then Patrol if isPro() is true
     * and Side otherwise.
     */
    private fun initModeList() {
        modeList.clear()
        modeList.apply {
            add(Mode.Auto)
            add(Mode.Mop)
            if (SweeperConfig.isPro()) {
                add(Mode.Patrol)
            } else {
                add(Mode.Side)
            }
        }
    }

    /**
     * A null argument falls back to Auto. notifyDataSetChanged rebinds every row because the old
     * and new selected positions are not tracked.
     */
    fun setMode(mode: Mode?) {
        mMode = mode ?: Mode.Auto
        mModeRV.adapter?.notifyDataSetChanged()
    }

    /**
     * @param listener 弹框、所选模式、是否改变了模式
     */
    fun setSaveListener(listener: (ModeControlDialog, Mode, Boolean) -> Unit) {
        mSaveListener = listener
    }

    override fun show() {
        super.show()
        // The flag is cleared after super.show(), so a reopened dialog starts out unchanged.
        mIsChangeMode = false
    }

    override fun dismiss() {
        super.dismiss()
        mIsChangeMode = false
    }

    /**
     * Each entry bundles image, name and description resource ids plus the recommend flag. Every
     * entry passes false, so the recommend tag stays GONE.
     */
    enum class Mode(
        val imageId: Int,
        val nameId: Int,
        val descId: Int,
        val isRecommend: Boolean
    ) {
        Auto(
            R.drawable.sweeper_ic_mode_control_auto,
            R.string.sweeper_auto_clean,
            R.string.sweeper_mode_control_auto_desc,
            false
        ),
        Mop(
            R.drawable.sweeper_ic_mode_control_mop,
            R.string.sweeper_auto_mop,
            R.string.sweeper_mode_control_mop_desc,
            false
        ),
        Side(
            R.drawable.sweeper_ic_mode_control_side,
            R.string.sweeper_side_clean,
            R.string.sweeper_mode_control_side_desc,
            false
        ),
        Patrol(
            R.drawable.sweeper_icon_patrol,
            R.string.sweeper_patrol_clean,
            R.string.sweeper_mode_control_patrol_desc,
            false
        )
    }
}
