/*
 * Turns an info row into a checkable row: a check icon fills the content slot, a click toggles the
 * state, and the title colour follows that state. After construction, setChecked is the single
 * path that changes the state. It refreshes the icon and title and then notifies the listener, and
 * only when the value actually changes. The initial state from XML is applied without a callback.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils
import kotlin.properties.Delegates

open class VisibleMultipleBoxItem : VisibleInfoItem, Checkable {

    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private var onCheckListener: OnCheckListener? = null
    /**
     * Logs the transition on each call, even when nothing changes; setting the current value
     * neither redraws nor fires the listener.
     */
    override fun setChecked(checked: Boolean) {
        Log.d("AAB", "${getTitle()} set ${checkedState} -> ${checked}")
        if (checked != this.checkedState) {
            this.checkedState = checked
            updateSelfView()
            triggerListener()
        }
    }

    override fun isChecked(): Boolean {
        return this.checkedState
    }

    /**
     * Initialised to false before init runs, so a missing info_checked falls back to unchecked.
     */
    private var checkedState: Boolean = false

    override fun toggle() {
        setChecked(!this.checkedState)
    }

    fun setOnCheckListener(listener: OnCheckListener) {
        onCheckListener = listener
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if(attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VisibleMultipleBoxItem)

            checkedState = typedArray.getBoolean(R.styleable.VisibleMultipleBoxItem_info_checked, checkedState)

            typedArray.recycle()
        }

        // The size is 23 passed through UIUtils.dip2px; setContentView keeps that width and height
        // while pinning the icon to the end.
        checkIV = ImageView(context).apply {
            setImageResource(R.drawable.ic_multiple_check)
            val size = UIUtils.dip2px(23)
            layoutParams = LinearLayout.LayoutParams(size, size)
        }
        setContentView(checkIV)

        setOnClickListener{
            toggle()
        }

        // Applies the initial state directly, which overrides any info_titleColor given in XML.
        updateSelfView()
    }

    private val COLOR_TITLE_CHECKED = R.color.brand_blue
    private val COLOR_TITLE_UNCHECKED = R.color.txt_1

    private var checkIV: ImageView by Delegates.notNull()

    private fun updateSelfView() {
        if(this.checkedState) {
            checkIV.setSelected(true)
            setTitleColor(resources.getColor(COLOR_TITLE_CHECKED))
        } else {
            checkIV.setSelected(false)
            setTitleColor(resources.getColor(COLOR_TITLE_UNCHECKED))
        }
        invalidate()
    }

    private fun triggerListener() {
        onCheckListener?.onCheck(this, checkedState)
    }

    interface OnCheckListener {
        fun onCheck(item: VisibleMultipleBoxItem, check: Boolean)
    }

}
