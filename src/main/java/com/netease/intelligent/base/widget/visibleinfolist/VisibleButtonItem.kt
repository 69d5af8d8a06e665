/*
 * Styles a text view as a centered, padded list-row button with a minimum height and title-size
 * text. Every constructor reaches the three-argument one, which runs init. init takes the row text
 * from the info_title attribute of the VisibleInfoItem styleable.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.getDp

open class VisibleButtonItem : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context,attrs,defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int){
        var title: String? = null
        attrs?.apply {
            // Without attrs, no attributes are read and the text is set to null.
            val typedArray = context.obtainStyledAttributes(this, R.styleable.VisibleInfoItem)
            title = typedArray.getString(R.styleable.VisibleInfoItem_info_title)
            typedArray.recycle()
        }

        this.setBackgroundResource(R.drawable.item_white)
        this.gravity = Gravity.CENTER
        this.setPadding(getDp(16),getDp(16),getDp(16),getDp(16))
        this.minHeight = UIUtils.dip2px(55)
        setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.txt_title_4))
        this.text = title

        // In the layout editor the padding is replaced with fixed pixel values.
        if (isInEditMode) {
            setPadding(48, 48, 48, 48)
        }
    }
}
