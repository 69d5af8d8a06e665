/*
 * A list row that shows a check indicator and tints its title by checked state, acting as a
 * checkbox in multi mode or as a radio button otherwise. The initial state comes from the
 * info_checked attribute. After that it changes through setChecked, toggle or a click, and each
 * real change redraws the indicator and title and notifies the OnCheckListener. In single mode,
 * checking an item walks the sibling items in the parent VisibleInfoList and unchecks each one
 * through setCheckedFromMate, which does not start further sibling updates.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout

import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils

import kotlin.properties.Delegates

/**
 * CheckBox or Radio ItemView
 */
open class VisibleSingleBoxItem : VisibleInfoItem, Checkable {

    private val COLOR_TITLE_CHECKED = R.color.brand_blue

    private val COLOR_TITLE_UNCHECKED = R.color.txt_1

    /**
     * Assigned in init, which every constructor calls, before updateSelfView first reads it.
     */
    private var checkIV : ImageView by Delegates.notNull()

    private var checkedState = false

    /**
     * False means single (radio) mode, where a click only ever checks and checking clears the
     * siblings.
     */
    private var isMulti = false

    private var onCheckListener : OnCheckListener? = null

    private var onClickListener : ((Boolean) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun setIsMulti(isMulti: Boolean) {
        this.isMulti = isMulti
    }

    /**
     * Nothing happens when the state is unchanged, so listeners fire only on real transitions.
     * Siblings are cleared before this item's listener runs, so their listeners fire first.
     */
    override fun setChecked(checked: Boolean) {
        if (checked != checkedState) {
            checkedState = checked
            updateSelfView()

            if (!isMulti) {
                updateOtherView()
            }
            triggerListener()
        }
    }

    override fun isChecked(): Boolean {
        return checkedState
    }

    override fun toggle() {
        setChecked(!checkedState)
    }

    fun setOnCheckListener(listener : OnCheckListener) {
        onCheckListener = listener
    }

    fun setOnCheckClickListener(listener: ((Boolean) -> Unit)) {
        onClickListener = listener
    }

    /**
     * Reads the styled attributes and builds the check indicator
     */
    private fun init(context: Context, attrs: AttributeSet?) {

        // attrs is null for items built in code, so checkedState stays false.
        attrs?.run {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.VisibleSingleBoxItem)
            checkedState = typedArray.getBoolean(R.styleable.VisibleSingleBoxItem_info_checked, checkedState)
            typedArray.recycle()
        }

        checkIV = ImageView(context)
        checkIV.setImageResource(R.drawable.ic_check)
        checkIV.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { setMarginStart(UIUtils.dip2px(10)) }
        setContentView(checkIV)

        /**
         * In multi mode a click toggles, otherwise it always checks
         */
        setOnClickListener {
            if (isMulti) {
                toggle()
            } else {
                setChecked(true)
            }
            // Runs after the state update even when nothing changed; for example, clicking an
            // already checked radio item calls setChecked(true) as a no-op but still reports true
            // here.
            onClickListener?.invoke(checkedState)
        }

        // Applies the attribute-derived initial state; no listener is set yet, so none is
        // notified.
        updateSelfView()
    }

    private fun updateSelfView() {
        if (checkedState) {
            checkIV.visibility = View.VISIBLE
            setTitleColor(resources.getColor(COLOR_TITLE_CHECKED))
        } else {
            checkIV.visibility = View.INVISIBLE
            setTitleColor(resources.getColor(COLOR_TITLE_UNCHECKED))
        }
        invalidate()
    }

    /**
     * In single mode, all other items in the same list are set unchecked
     */
    private fun updateOtherView() {
        // Only checking clears siblings; unchecking leaves them alone. Only direct children of a
        // VisibleInfoList are reached, so items wrapped in another layout are not treated as one
        // group.
        if (checkedState && parent != null && parent is VisibleInfoList) {
            val infoList = parent as VisibleInfoList
            val childCount = infoList.getChildCount()
            for (i in 0 until childCount) {
                val child = infoList.getChildAt(i)
                if (child is VisibleSingleBoxItem && child !== this) {
                    child.setCheckedFromMate(false)
                }
            }
        }
    }

    /**
     * Unlike setChecked, this skips updateOtherView, so clearing one sibling cannot cascade into
     * clearing others.
     */
    private fun setCheckedFromMate(checked: Boolean) {
        if (checked != checkedState) {
            checkedState = checked
            updateSelfView()
            triggerListener()
        }
    }


    /**
     * Called with the state after the change, both for direct changes and for being cleared by a
     * checked sibling.
     */
    interface OnCheckListener {
        fun onCheck(item : VisibleSingleBoxItem, check : Boolean)
    }

    private fun triggerListener() {
        onCheckListener?.onCheck(this, checkedState)
    }

}
