/*
 * Shows a bottom-anchored dialog that lists SelectItem rows in a RecyclerView and reports the
 * indices of the selected rows, in either single-select or multiple-select mode. Callers configure
 * it through Builder, which collects items, an optional description and listeners, then calls the
 * protected constructor. The init block then sets up the window, the description, the list and the
 * bottom button according to the mode. Selection state lives only in each SelectItem's mutable
 * selected flag: the adapter's click handlers change it and getSelectIndex reads it back. In
 * single mode a row tap reports one index and closes the dialog; in multiple mode taps toggle rows
 * and the bottom button reports all selected indices.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView

/**
 * mode is compared against the two companion constants. Any other value leaves the bottom button
 * with no label change or click handler, and binds rows with no selection marker and no click
 * handling. cancelListener runs on back or outside cancel, and also on the button in single mode.
 */
class SelectDialog protected constructor(
        context: Context,
        val itemList: List<SelectItem>,
        val desc: CharSequence? = null,
        val mode: Int = MODE_SINGLE_SELECT,
        val cancelListener: (() -> Unit)? = null,
        val selectListener: ((IntArray) -> Unit)? = null,
) : BaseDialog(context, R.style.DialogTheme_NotBackground) {

    companion object {
        val MODE_SINGLE_SELECT = 0
        val MODE_MULTIPLE_SELECT = 1
    }

    private val mDescTV: TextView by bindView(R.id.tv_desc)
    private val mContentRV: RecyclerView by bindView(R.id.rv_scheme)
    private val mOkBtn: Button by bindView(R.id.btn_ok)

    init {
        // Must come before any bound view is read, because those views are looked up inside this
        // inflated content.
        setContentView(R.layout.widget_select_dialog)
        setCanceledOnTouchOutside(true)
        // Makes the window full width and content height, pinned to the bottom edge with no offset
        // or margin, and uses the bottom animation style.
        val wl = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            y = 0
            horizontalMargin = 0.0f
            windowAnimations = R.style.Animation_Dialog_Bottom
        }
        // The edited attributes are assigned back so that the window applies them.
        window?.attributes = wl

        // isNullOrBlank hides the header for null, empty or whitespace-only text, so a description
        // of " " shows nothing.
        if (desc.isNullOrBlank()) {
            mDescTV.visibility = View.GONE
        } else {
            mDescTV.visibility = View.VISIBLE
            mDescTV.text = desc
        }

        mContentRV.layoutManager = LinearLayoutManager(context)
        mContentRV.adapter = SelectDialogAdapter()
        // The divider thickness is 1dp converted to pixels, drawn in the line_4 color.
        mContentRV.addItemDecoration(DividerItemDecoration(UIUtils.dip2px(1f), context.resources.getColor(R.color.line_4)))

        if (mode == MODE_SINGLE_SELECT) {
            // In single mode a row tap already confirms the choice, so the button only cancels.
            // dismiss() does not fire the cancel listener set below, so cancelListener runs once
            // per press.
            mOkBtn.setText(R.string.cancel)
            mOkBtn.setOnClickListener {
                cancelListener?.invoke()
                dismiss()
            }
        } else if (mode == MODE_MULTIPLE_SELECT) {
            // In multiple mode the button confirms the choice. For example, with items 0 and 2
            // checked, the listener receives [0, 2].
            mOkBtn.setText(R.string.ok)
            mOkBtn.setOnClickListener {
                selectListener?.invoke(getSelectIndex())
                dismiss()
            }
        }
        // A back press or a touch outside cancels the dialog, and that path also reports through
        // cancelListener.
        setOnCancelListener {
            cancelListener?.invoke()
        }
    }

    /**
     * Scans items in list order and collects the positions whose flag is set, so the result is
     * ascending. With nothing selected it returns an empty array.
     */
    private fun getSelectIndex(): IntArray {
        val list = mutableListOf<Int>()
        itemList.forEachIndexed { index, selectItem ->
            if (selectItem.selected) {
                list.add(index)
            }
        }
        return list.toIntArray()
    }

    /**
     * Each click handler mutates the shared SelectItem flags and then rebinds every row with
     * notifyDataSetChanged, so the markers on all rows stay in step.
     */
    private inner class SelectDialogAdapter : RecyclerView.Adapter<SelectDialogViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectDialogViewHolder {
            val itemView = layoutInflater.inflate(R.layout.widget_select_dialog_item, parent, false)
            return SelectDialogViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: SelectDialogViewHolder, position: Int) {
            val item = itemList[position]
            // Holders are recycled and can carry a previous row's visibility, so both the null and
            // the non-null branch set it explicitly.
            item.icon?.let {
                holder.iconIV.visibility = View.VISIBLE
                holder.iconIV.setImageDrawable(it)
            } ?: run {
                holder.iconIV.visibility = View.GONE
            }
            holder.titleTV.text = item.title
            item.textColor?.let { holder.titleTV.setTextColor(it) }
            item.desc?.let {
                holder.descTV.visibility = View.VISIBLE
                holder.descTV.text = it
            } ?: run {
                holder.descTV.visibility = View.GONE
            }
            when (mode) {
                MODE_SINGLE_SELECT -> {
                    holder.multipleSelectIV.visibility = View.GONE
                    if (item.selected) {
                        holder.singleSelectIV.visibility = View.VISIBLE
                        holder.titleTV.isSelected = true
                    } else {
                        holder.singleSelectIV.visibility = View.GONE
                        holder.titleTV.isSelected = false
                    }

                    holder.itemView.setOnClickListener {
                        // Clears every item before marking the tapped one, so exactly one row is
                        // selected. getSelectIndex then returns a single index, which the
                        // Builder's single-select adapter reads with first().
                        itemList.map { it.selected = false }
                        item.selected = true
                        notifyDataSetChanged()
                        selectListener?.invoke(getSelectIndex())
                        dismiss()
                    }
                }

                MODE_MULTIPLE_SELECT -> {
                    holder.singleSelectIV.visibility = View.GONE
                    holder.multipleSelectIV.visibility = View.VISIBLE
                    holder.multipleSelectIV.isSelected = item.selected
                    // In multiple mode every title is drawn in its selected state; only the
                    // checkbox image reflects the item's flag.
                    holder.titleTV.isSelected = true

                    holder.itemView.setOnClickListener {
                        // Toggles the flag only; nothing is reported until the OK button is
                        // pressed.
                        item.selected = !item.selected
                        notifyDataSetChanged()
                    }

                }
            }
        }
    }

    private class SelectDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconIV: ImageView = itemView.findViewById(R.id.iv_icon)
        val titleTV: TextView = itemView.findViewById(R.id.tv_title)
        val descTV: TextView = itemView.findViewById(R.id.tv_desc)
        val singleSelectIV: ImageView = itemView.findViewById(R.id.iv_single_select)
        val multipleSelectIV: ImageView = itemView.findViewById(R.id.iv_multiple_select)
    }

    /**
     * Row data for the list. selected is the only selection state the dialog keeps, and the click
     * handlers change it in place.
     */
    class SelectItem(
            val title: CharSequence,
            val textColor: Int? = null,
            val desc: CharSequence? = null,
            val icon: Drawable? = null,
            var selected: Boolean = false,
    )

    /**
     * Both select-listener setters overwrite mode and selectListener, so whichever of them is
     * called last decides the dialog's mode.
     */
    class Builder(val context: Context) {
        private val itemList = mutableListOf<SelectItem>()
        private var desc: CharSequence? = null
        private var mode: Int = MODE_SINGLE_SELECT
        private var onDismissListener: DialogInterface.OnDismissListener? = null
        private var onCancelListener: (() -> Unit)? = null
        private var selectListener: ((IntArray) -> Unit)? = null

        fun setDescription(desc: CharSequence): Builder {
            this.desc = desc
            return this
        }

        fun addItem(
                text: CharSequence,
                textColor: Int? = null,
                desc: CharSequence? = null,
                icon: Drawable? = null,
                selected: Boolean = false,
        ): Builder {
            itemList.add(SelectItem(text, textColor, desc, icon, selected))
            return this
        }

        fun setOnSingleSelectListener(listener: (Int) -> Unit): Builder {
            mode = MODE_SINGLE_SELECT
            // Adapts the array callback to a single index. Single mode always reports exactly one
            // element, so [3] becomes 3.
            selectListener = { listener(it.first()) }
            return this
        }

        fun setOnMultipleSelectListener(listener: (IntArray) -> Unit): Builder {
            mode = MODE_MULTIPLE_SELECT
            selectListener = listener
            return this
        }

        fun setOnCancelListener(listener: () -> Unit): Builder {
            this.onCancelListener = listener
            return this
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            this.onDismissListener = listener
            return this
        }

        /**
         * The dismiss listener is attached only when one was set. It runs on every close path,
         * including after a selection or a cancel.
         */
        fun build(): SelectDialog {
            val selectDialog = SelectDialog(context, itemList, desc, mode, onCancelListener, selectListener)
            if (onDismissListener != null) {
                selectDialog.setOnDismissListener(onDismissListener)
            }
            return selectDialog
        }

        /**
         * Builds the dialog and displays it at once, returning it so the caller can dismiss it
         * later.
         */
        fun show(): SelectDialog {
            val selectDialog = build()
            selectDialog.show()
            return selectDialog
        }
    }

}
