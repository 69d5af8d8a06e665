/*
 * Shows a bottom action sheet, which is deprecated. The model and callback pass through companion
 * statics that buildIntent sets, because the Intent carries no data. onCreate moves them into the
 * instance and clears the statics. renderView shows the title, item rows and cancel row that the
 * model provides. The callback gets an item's index, or -1 for cancel or a tap on the outer
 * container. finish clears it, so later taps invoke nothing.
 */
package com.netease.intelligent.base.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView

@Deprecated("因更新视觉规范，已弃用，请使用SelectDialog代替")
class ActionSheetActivity : BaseActivity() {
    private var objResult: ((Int) -> Unit)? = null  //objResult消耗后，会对应置空，避免内存泄漏

    // view
    private val container: LinearLayout by bindView(R.id.action_sheet_title_container)
    private val title: TextView by bindView(R.id.action_sheet_title)
    private val itemView: LinearLayout by bindView(R.id.action_sheet_divider)
    private val cancelView: LinearLayout by bindView(R.id.action_sheet_cancel)
    private val cancelText: TextView by bindView(R.id.action_sheet_cancel_view)

    companion object {
        // These hold values only until the next onCreate. A second buildIntent before that
        // overwrites the first model and callback.
        private var result: ((Int) -> Unit)? = null
        private var model: ActionSheetModel? = null
        fun buildIntent(context: Context, model: ActionSheetModel, result: (Int) -> Unit): Intent {
            val intent = Intent(context, ActionSheetActivity::class.java)
            this.model = model
            this.result = result
            return intent
        }
    }

    private lateinit var actionSheetModel: ActionSheetModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_sheet)
        //从静态属性中提取出来，避免内存泄漏
        objResult = result
        result = null
        model?.let {
            val inputModel: ActionSheetModel = it
            model = null
            actionSheetModel = inputModel
        } ?: let {
            UIUtils.showToast(getString(R.string.data_error))
            finish()
            return
        }
        renderView()
    }

    private fun renderView() {
        // The title area is shown only when titleItem has non-null text.
        container.visibility = View.GONE
        actionSheetModel.titleItem?.let {
            it.text?.let {
                title.text = it
                // The !! reads the same titleItem that the outer let already found non-null.
                actionSheetModel.titleItem!!.color_2?.let {
                    title.setTextColor(it)
                }
                title.visibility = View.VISIBLE
                container.visibility = View.VISIBLE
            }
        }

        itemView.visibility = View.GONE
        itemView.removeAllViews()
        // An empty list still makes itemView visible, but with no rows.
        actionSheetModel.otherItems?.let {
            itemView.visibility = View.VISIBLE
            it.forEachIndexed { index, titleItem ->
                itemView.addView(createTitleItemView(index, titleItem))
            }
        }

        // The row stays hidden without cancelItem, but its click listener is still set below.
        cancelView.visibility = View.GONE
        actionSheetModel.cancelItem?.let {
            cancelText.text = (it.text)
            it.color_2?.let { color ->
                cancelText.setTextColor(color)
            }
            cancelView.visibility = View.VISIBLE
        }

        cancelView.setOnClickListener {
            objResult?.invoke(-1)
            finish()
        }

        findViewById<View>(R.id.action_sheet_container).setOnClickListener {
            objResult?.invoke(-1)
            finish()
        }
    }

    private fun createTitleItemView(index: Int, titleItem: TitleItem): View {

        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        // A fixed 50dp height replaces the WRAP_CONTENT height.
        params.height = UIUtils.dip2px(50)

        //使用xml布局即可
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // The view is inflated without a parent, so the layout params are assigned explicitly
        // below.
        val view = inflater.inflate(R.layout.activity_action_sheet_item, null, false)
        val content = view.findViewById<TextView>(R.id.action_sheet_item_content)
        content.text = titleItem.text
        titleItem.color_2?.let {
            content.setTextColor(it)
        }

        view.layoutParams = params

        view.setOnClickListener {
            // index is the position in otherItems, which the caller uses to pick the chosen item.
            objResult?.invoke(index)
            finish()
        }

        return view
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
        result = null
        objResult = null
    }

    /**
     * Any ids passed in are ignored, so finish's (0, 0) call also uses these bottom animations.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.show_from_bottom, R.anim.hide_from_top)
    }
}
