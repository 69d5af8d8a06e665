/*
 * A vertical LinearLayout that turns a list of InfoItem models into inflated rows. createItems
 * inflates one row per item, keeps a ViewHolder at the same index as its item, and binds it.
 * update later rebinds a single row by finding the item's index. bindItem copies the icon, name,
 * red dot and value onto the row's views and routes row clicks to the item's click with the row's
 * value TextView. createItems must run before update, because mData has no value until then.
 */
package com.netease.intelligent.base.widget.infolist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.CircleImageView

import kotlin.properties.Delegates

/**
 * 信息列表组件
 */
class InfoList : LinearLayout {

    private var mInflater: LayoutInflater
    /**
     * Delegates.notNull throws IllegalStateException if this is read before createItems assigns
     * it.
     */
    private var mData: List<InfoItem<*>> by Delegates.notNull()
    /**
     * Runs parallel to mData: entry n holds the views of item n, and update relies on that.
     */
    private var mViewHolder: MutableList<ViewHolder>

    /**
     * 一般情况下引用
     */
    constructor(context: Context?) : super(context) {
        orientation = VERTICAL
        mInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mViewHolder = ArrayList()
    }

    /**
     * XML填充引用构造函数
     *
     * @param context xml context
     * @param attrs   xml属性集
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
        mInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mViewHolder = ArrayList()
    }

    /**
     * 带默认样式的构造函数
     *
     * @param context xml context
     * @param attrs   xml属性集
     * @param defStyleAttr xml style
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        mInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mViewHolder = ArrayList()
    }

    /**
     * 根据数据填充内容
     *
     * @param list 信息列表数据
     */
    fun createItems(list: List<InfoItem<*>>) {
        mData = list
        mViewHolder.clear()
        // bindView must run before bindItem, which reads the holder's fields, and the holder is
        // added first so its index matches the item's.
        mData.forEachIndexed { index, infoItem ->
            val itemView = mInflater.inflate(R.layout.widget_info_item_layout, this, false)
            val viewHolder = ViewHolder()
            viewHolder.bindView(itemView)
            mViewHolder.add(viewHolder)
            bindItem(infoItem, viewHolder)
            // The last row hides its divider; with three items, rows 0 and 1 show it and row 2
            // does not.
            if (index == mData.size - 1) {
                viewHolder.border?.visibility = View.GONE
            } else {
                viewHolder.border?.visibility = View.VISIBLE
            }
            addView(itemView)
        }
    }

    /**
     * 更新某一项数据
     *
     * @param item 视图更新的数据
     */
    fun update(item: InfoItem<*>) {
        // None of the item types here override equals, so the lookup matches only the exact
        // instance passed to createItems, and any other item is ignored.
        if (mData.contains(item)) {
            val i = mData.indexOf(item)
            bindItem(mData[i], mViewHolder[i])
        }
    }

    /**
     * 绑定每一项视图内容
     *
     * @param item 视图项数据
     * @param vh   列表需要样式的容器
     */
    private fun bindItem(item: InfoItem<*>, vh: ViewHolder) {
        // icon
        if (item.icon != null) {
            vh.imageWrapper?.visibility = View.VISIBLE
            // isCircle picks which of the two image views receives the icon; the other view is
            // left unchanged.
            val view = if (item.isCircle) vh.circleImage else vh.normalImage
            UIUtils.loadImage(item.icon, view)
        } else {
            vh.imageWrapper?.visibility = View.GONE
        }

        // name
        vh.name?.text = item.name

        // value
        if (vh.value != null) {
            // Each item type draws its own value text; for example, DateItem formats a date or
            // shows a placeholder.
            item.renderValue(vh.value!!)
        }

        // The click listener set below replaces any listener from an earlier bind, so repeated
        // update calls never stack handlers.
        if (item.showRedDot) {
            vh.redDot?.visibility = View.VISIBLE
        } else {
            vh.redDot?.visibility = View.GONE
        }

        // 根视图绑定点击事件
        vh.root?.setOnClickListener { item.click(context, vh.value!!) }
    }

    private class ViewHolder {
        var root: View? = null
        var imageWrapper: FrameLayout? = null
        var normalImage: ImageView? = null
        var circleImage: CircleImageView? = null
        var redDot: ImageView? = null
        var name: TextView? = null
        var value: TextView? = null
        var border: ImageView? = null

        /**
         * Returns itself for chaining. findViewById yields null for any id the row layout lacks,
         * so each field may be null.
         */
        fun bindView(root: View): ViewHolder {
            this.root = root
            imageWrapper = root.findViewById(R.id.image_wrapper)
            normalImage = root.findViewById(R.id.image)
            circleImage = root.findViewById(R.id.image_circle)
            name = root.findViewById(R.id.name)
            value = root.findViewById(R.id.value)
            border = root.findViewById(R.id.border)
            redDot = root.findViewById(R.id.red_dot)
            return this
        }
    }
}
