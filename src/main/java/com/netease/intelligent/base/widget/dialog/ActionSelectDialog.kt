/*
 * Shows a dialog that lists text items as vertical rows and reports which one was tapped. The
 * caller chains renderItems, optionally itemColor and onSelectCallBack, and then calls show. show
 * first calls super.show and then builds one row per item, so renderItems must be set before show
 * or the lateinit read fails. Tapping a row passes that row's index to the callback and then
 * dismisses the dialog.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.bindView

/**
 * Description: 列表按钮选择对话框
 */
class ActionSelectDialog(context: Context) : BaseDialog(context, R.style.DialogTheme) {

    private val listView: LinearLayout
            by bindView(R.id.action_select_dialog)

    private lateinit var renderItems: List<String>
    /**
     * Keys are item indexes and values are text colors. Indexes missing from the map keep the item
     * layout's own color, so mapOf(0 to red) colors only the first row.
     */
    private var renderItemColor: Map<Int, Int>? = null
    private var onSelectCallBack: OnSelectCallBack? = null

    init {
        setContentView(R.layout.widget_action_select_dialog)
    }

    fun renderItems(items: List<String>): ActionSelectDialog {
        renderItems = items
        return this
    }

    fun itemColor(colorsMap: Map<Int, Int>): ActionSelectDialog {
        renderItemColor = colorsMap
        return this
    }

    fun onSelectCallBack(onSelectCallBack: OnSelectCallBack?): ActionSelectDialog {
        this.onSelectCallBack = onSelectCallBack
        return this
    }

    override fun show() {
        super.show()
        rendView()
    }

    private fun rendView() {
        // Clearing first means a second show rebuilds the rows instead of adding duplicates.
        listView.removeAllViews()
        for (i in renderItems.indices) {
            val view = if (renderItemColor?.containsKey(i) == true)
                createItemView(i, renderItems[i], renderItemColor!![i])
            else createItemView(i, renderItems[i], null)

            listView.addView(view)
        }
    }

    private fun createItemView(index: Int, content: String, color: Int?): View {
        // With a null parent the item's root layout params are ignored, and the LinearLayout gives
        // it default params in addView.
        val view = layoutInflater.inflate(R.layout.widget_action_select_dialog_item, null, false)
        val title = view.findViewById<AppCompatTextView>(R.id.action_select_dialog_item)
        title.text = content
        color?.let {
            title.setTextColor(it)
        }
        // The captured index is the item's position in renderItems, so the first row reports 0.
        // The callback runs before dismiss.
        view.setOnClickListener {
            onSelectCallBack?.onSelect(index)
            dismiss()
        }
        return view
    }

    interface OnSelectCallBack {
        fun onSelect(index: Int)
    }
}
