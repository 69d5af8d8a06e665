/*
 * One row of the measure result list. It inflates its layout, and update then fills the icon, the
 * name, the value with its unit, and a level badge from a StandardParser. The row keeps that
 * parser so setMaskSelected can toggle its canShared flag together with the mask view. Both
 * methods keep the two in step: a visible mask means the indicator is not shared.
 */
package com.netease.intelligent.scales.modules.measure.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.measure.standard.StandardParser

class ScalesMeasureResultItem : LinearLayout {

    /**
     * Null until update is called. While it is null, setMaskSelected changes only the mask.
     */
    var mStandardParser: StandardParser? = null

    //展示数据
    private val mIconValue by bindView<AppCompatImageView>(R.id.scales_measure_icon)
    private val mName by bindView<AppCompatTextView>(R.id.scales_measure_name)
    private val mValue by bindView<AppCompatTextView>(R.id.scales_measure_value)
    private val mLowType by bindView<AppCompatTextView>(R.id.scales_measure_type_low)
    private val mHeightType by bindView<AppCompatTextView>(R.id.scales_measure_type_height)
    private val mSelectedBackground by bindView<View>(R.id.scales_measure_mask)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributes: AttributeSet) : super(
        context, attributes
    ) {
        initView(context)
    }

    constructor(context: Context, attributes: AttributeSet, defStyleAttr: Int) : super(
        context, attributes, defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        // The layout is inflated with this view as its root, which holds the views that the bound
        // fields refer to.
        View.inflate(context, R.layout.scales_layout_measure_result_item, this)
    }

    /**
     * 更新条目数据
     */
    fun update(item: StandardParser) {
        mStandardParser = item

        mIconValue.background = context.getDrawable(item.getShowIcon())
        mName.text = item.getShowName()
        mValue.text = "${item.getShowValue()}${item.getUnit()}"

        //重置数据
        mLowType.isVisible = false
        mHeightType.isVisible = false

        // mLowType shows Normal levels and any High level the parser treats as fine. mHeightType
        // shows Low levels and other High levels. A null level hits the else branch and leaves
        // both hidden.
        when (item.getLevel(item.equipDataResult)?.displayLevel) {
            StandardParser.DisplayLevel.Normal -> {
                mLowType.isVisible = true
                mLowType.text = item.getLevel(item.equipDataResult)?.title
            }
            StandardParser.DisplayLevel.High -> {
                if (item.isFineHigherNormal()) {
                    mLowType.isVisible = true
                    mLowType.text = item.getLevel(item.equipDataResult)?.title
                } else {
                    mHeightType.isVisible = true
                    mHeightType.text = item.getLevel(item.equipDataResult)?.title
                }
            }
            StandardParser.DisplayLevel.Low -> {
                mHeightType.isVisible = true
                mHeightType.text = item.getLevel(item.equipDataResult)?.title
            }
            else -> {

            }
        }
        // The mask follows the stored flag: shared indicators hide it and unshared ones show it.
        if (mStandardParser!!.canShared) {
            mSelectedBackground.visibility = GONE
        } else {
            mSelectedBackground.visibility = VISIBLE;
        }

    }

    /**
     * Flips the mask and canShared together. Returns true when the row is now masked, meaning it
     * is excluded from sharing.
     */
    fun setMaskSelected(): Boolean {
        if (mSelectedBackground.visibility == GONE) {
            mStandardParser?.canShared = false
            mSelectedBackground.visibility = VISIBLE
        } else {
            mStandardParser?.canShared = true
            mSelectedBackground.visibility = GONE
        }
        return mSelectedBackground.visibility == VISIBLE
    }

}
