/*
 * Shows up to twelve measurement results in a fixed grid of four row containers, three items per
 * row, all inflated from one layout. The constructors cache the rows and items in order, and every
 * item uses this view as its click listener. updateData then sets the count title, shows only as
 * many rows as the data needs, and binds each entry to the item at the same index. Clicks go to
 * mOnItemClickCallBack with the clicked item.
 */
package com.netease.intelligent.scales.modules.measure.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.measure.standard.StandardParser

import kotlin.math.ceil

class ScalesMeasureResults : LinearLayout, View.OnClickListener {
    private val mTitle: AppCompatTextView by bindView(R.id.scales_measure_list_title)
    /**
     * Filled by initView in layout order (row1 to row4); updateData treats index i as the i-th
     * row.
     */
    private val mListRows: ArrayList<LinearLayout> = arrayListOf()
    /**
     * Holds result_item1 to result_item12 in order; index i receives datas[i], so entries past the
     * twelfth are never shown.
     */
    private val mListItems: ArrayList<ScalesMeasureResultItem> = arrayListOf()
    var mOnItemClickCallBack: OnItemClickCallBack? = null
    /**
     * Applied as the top margin of every row on each updateData call, so a change takes effect
     * only on the next update.
     */
    var rowMargin = UIUtils.dip2px(20)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        initView(context)
    }

    constructor(context: Context, attributes: AttributeSet, defalutVaule: Int) : super(context, attributes, defalutVaule) {
        initView(context)

    }
    interface OnItemClickCallBack {
        fun onClickHandler(v: ScalesMeasureResultItem)
    }

    /**
     * Must run before updateData, because the rows and items it fills are what updateData
     * iterates.
     */
    private fun initView(context: Context) {
        inflate(context, R.layout.scales_measure_list_items, this)
        mListRows.add(findViewById<LinearLayout>(R.id.row1))
        mListRows.add(findViewById<LinearLayout>(R.id.row2))
        mListRows.add(findViewById<LinearLayout>(R.id.row3))
        mListRows.add(findViewById<LinearLayout>(R.id.row4))
        cacheView(R.id.result_item1)
        cacheView(R.id.result_item2)
        cacheView(R.id.result_item3)
        cacheView(R.id.result_item4)
        cacheView(R.id.result_item5)
        cacheView(R.id.result_item6)
        cacheView(R.id.result_item7)
        cacheView(R.id.result_item8)
        cacheView(R.id.result_item9)
        cacheView(R.id.result_item10)
        cacheView(R.id.result_item11)
        cacheView(R.id.result_item12)

    }

    /**
     * The title is the entry count followed by suffix, e.g. 7 entries and a suffix produce "7"
     * plus that suffix.
     */
    fun updateData(datas: List<StandardParser>, suffix: String) {
        mTitle.text = String.format("%s%s", datas.size.toString(), suffix)
        // Three items per row, rounded up: 7 entries give ceil(2.33) = 3 visible rows, and row4
        // becomes GONE.
        val rowCount = ceil(datas.size / 3f).toInt()
        for (i in 0 until mListRows.size) {
            val layoutParams = mListRows[i].layoutParams as LinearLayout.LayoutParams?
            layoutParams?.topMargin = rowMargin
            mListRows[i].layoutParams = layoutParams
            if (i >= rowCount) {
                mListRows[i].visibility = View.GONE

            } else {
                mListRows[i].visibility = View.VISIBLE
            }
        }

        for (i in 0 until mListItems.size) {
            if (i >= datas.size) {
                // Items without data become INVISIBLE rather than GONE, so a partly filled last
                // row keeps its column positions; with 7 entries, items 8 and 9 in row 3 still
                // take up space.
                mListItems[i].visibility = View.INVISIBLE

            } else {
                mListItems?.apply {
                    this[i].visibility = View.VISIBLE
                    this[i].update(datas[i])
                }
            }
        }
    }

    fun getTitle(): AppCompatTextView {
        return mTitle
    }

    private fun cacheView(id: Int) {
        val view = findViewById<ScalesMeasureResultItem>(id)
        view.setOnClickListener(this)
        mListItems.add(view)
    }

    override fun onClick(v: View?) {
        // Only the cached result items carry this listener, so the cast holds for every click that
        // arrives here.
        mOnItemClickCallBack?.onClickHandler(v as ScalesMeasureResultItem)
    }
}
