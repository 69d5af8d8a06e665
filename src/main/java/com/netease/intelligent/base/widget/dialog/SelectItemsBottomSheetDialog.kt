/*
 * Shows a list of string options in a bottom sheet and reports the chosen positions to
 * confirmCallback as indexes into options. Each option becomes a VisibleSingleBoxItem inside a
 * VisibleInfoList. In single mode, tapping a row dismisses the sheet and confirms at once. In
 * multi mode, onCheck keeps selectIndex current and the confirm button hands it over. Cancel
 * dismisses and calls cancelCallback.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.widget.visibleinfolist.VisibleInfoItem
import com.netease.intelligent.base.widget.visibleinfolist.VisibleInfoList
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSingleBoxItem

/**
 * 通用底部弹窗，用于选择列表项
 * 支持单选和复选
 */
class SelectItemsBottomSheetDialog(
    context: Context,
    private val title: String? = null,
    private val multi: Boolean = false,
    private val indexs: List<Int>? = null,
    private val options: List<String>,
    private val confirmCallback: ((index: List<Int>) -> Unit)? = null,
    private val cancelCallback: (() -> Unit)? = null
) : BottomSheetDialog(context),
    VisibleSingleBoxItem.OnCheckListener {

    /**
     * Rows in the same order as options, so a row's array position is its option index. It stays
     * null until initView fills it.
     */
    private var infoItems: Array<VisibleSingleBoxItem>? = null
    /**
     * Option indexes checked in multi mode, kept in the order they were checked. The confirm
     * button passes this same list to confirmCallback.
     */
    private var selectIndex = mutableListOf<Int>()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_select_items, null)
        this.setContentView(view)
        initView(view)
    }

    private fun initView(view: View) {
        // title
        if (!title.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<Group>(R.id.group_title).visibility = View.VISIBLE
        }

        // Main
        val infoList: VisibleInfoList = view.findViewById<VisibleInfoList>(R.id.info_list)
        infoItems = options.map { option ->
            VisibleSingleBoxItem(context).apply {
                setIsMulti(multi)
                setTitle(option)
                setOnCheckListener(this@SelectItemsBottomSheetDialog)
                if (!multi) {
                    // 单选时点击即确认并关闭
                    setOnCheckClickListener { checked ->
                        dismiss()
                        if (checked) {
                            // The index is looked up by title, so when two options share the same
                            // text, the first one's index is reported. Unchecking a row only
                            // closes the sheet.
                            confirmCallback?.invoke(listOf(options.indexOf(getTitle())))
                        }
                    }
                }
            }
        }.toTypedArray()
        infoItems?.let { infoList.setItems(it as Array<VisibleInfoItem>) }
        // Pre-checks each row whose position appears in indexs; null or empty leaves every row
        // unchecked. For example, indexs [0, 2] with three options checks the first and third
        // rows.
        indexs?.let { index ->
            if (index.isNotEmpty()) {
                infoItems?.forEachIndexed { i, visibleSingleBoxItem ->
                    visibleSingleBoxItem.isChecked = i in index
                }
            }
        }

        // Bottom
        view.findViewById<TextView>(R.id.btn_cancel).clickWithDebounce {
            dismiss()
            cancelCallback?.invoke()
        }
        view.findViewById<TextView>(R.id.btn_confirm).apply {
            visibility = if (multi) View.VISIBLE else View.GONE
            clickWithDebounce {
                dismiss()
                confirmCallback?.invoke(selectIndex)
            }
        }
    }

    override fun onCheck(item: VisibleSingleBoxItem, check: Boolean) {
        // Maps the row back to its option by title. A title missing from options gives -1 and is
        // ignored.
        val optionIndex = options.indexOf(item.getTitle())
        if (optionIndex >= 0) {
            if (check) {
                selectIndex.add(optionIndex)
            } else {
                selectIndex.remove(optionIndex)
            }
        }
    }

    /**
     * Sets each row's checked state from selectIndex by position, so selectIndex [1] checks only
     * the second row.
     */
    private fun updateView() {
        infoItems?.forEachIndexed { i, visibleSingleBoxItem ->
            visibleSingleBoxItem.isChecked = i in selectIndex
        }
    }


}
