/*
 * A list row with a right-aligned single-line value text, an optional red dot and a trailing arrow
 * that is shown only while the row is clickable. init reads the text, colour and input type
 * attributes, builds the three views in a horizontal LinearLayout and sets it as the item's
 * content. The arrow follows clickability through the onFinishInflate and setClickable overrides.
 * The text property exposes the same value as getText and setText.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils

import kotlin.properties.Delegates

open class VisibleTextItem : VisibleInfoItem {

    /**
     * 0 and 1 are the info_inputType attribute values this code recognises. Any other value leaves
     * the TextView's own default input type.
     */
    private var INPUT_TYPE_TEXT : Int = 0

    private val INPUT_TYPE_PASSWORD : Int = 1

    private val DEFAULT_TEXT_COLOR: Int = R.color.txt_3

    private val DEFAULT_TEXT_SIZE : Int = R.dimen.txt_title_4

    private var textTV : TextView by Delegates.notNull()

    private var redPointIV: ImageView by Delegates.notNull()

    private var arrowIV: ImageView by Delegates.notNull()

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    fun setText(textId: Int) {
        setText(context.resources.getText(textId))
    }

    fun setText(text : CharSequence?) {
        textTV.text = text
    }

    fun getText() : CharSequence? {
        return textTV.text
    }

    /**
     * The JVM names are renamed so the property accessors do not clash with the explicit getText
     * and setText methods.
     */
    var text: CharSequence?
        @JvmName("textValue") get() = getText()
        @JvmName("assignText") set(value) = setText(value)

    fun setTextColor(i : Int) {
        textTV.setTextColor(i)
    }

    fun setTextColor(colors : ColorStateList) {
        textTV.setTextColor(colors)
    }

    fun getTextColor() : ColorStateList? {
        return textTV.textColors
    }

    fun setRedPointVisible(visible : Boolean) {
        redPointIV.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setInputType(inputType: Int) {
        textTV.inputType = inputType
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        var text: CharSequence? = null
        // This default is kept when the attribute is absent or when it resolves to a null colour
        // state list.
        var textColors: ColorStateList = ColorStateList.valueOf(resources.getColor(DEFAULT_TEXT_COLOR))

        var inputType = INPUT_TYPE_TEXT
        attrs?.run {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.VisibleTextItem)

            text = typedArray.getString(R.styleable.VisibleTextItem_info_text)

            if (typedArray.hasValue(R.styleable.VisibleTextItem_info_textColor)) {
                textColors = typedArray.getColorStateList(R.styleable.VisibleTextItem_info_textColor)?: textColors
            }

            inputType = typedArray.getInt(R.styleable.VisibleTextItem_info_inputType, inputType)

            typedArray.recycle()
        }

        textTV = TextView(context)
        setText(text)
        setTextColor(textColors)

        // For example, info_inputType=1 gives TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD,
        // which makes the TextView mask the characters.
        if (inputType == INPUT_TYPE_TEXT) {
            setInputType(InputType.TYPE_CLASS_TEXT)
        } else if (inputType == INPUT_TYPE_PASSWORD) {
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        textTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(DEFAULT_TEXT_SIZE))
        textTV.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        textTV.ellipsize = TextUtils.TruncateAt.END
        textTV.maxLines = 1
        // Zero width with weight 1 lets the text take whatever width the dot and arrow leave. Long
        // text is then cut with an ellipsis instead of pushing the arrow out of view.
        textTV.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f )


        redPointIV = ImageView(context)
        redPointIV.setImageResource(R.drawable.ic_red_point)
        // GONE rather than INVISIBLE, so the hidden dot takes no space and the text can extend up
        // to the arrow.
        redPointIV.visibility = View.GONE
        val redPointSize = UIUtils.dip2px(8)
        val redPointparams = LinearLayout.LayoutParams(redPointSize, redPointSize)
        redPointparams.setMarginStart(UIUtils.dip2px(5))
        redPointIV.layoutParams = redPointparams


        arrowIV = ImageView(context)
        arrowIV.setImageResource(R.drawable.ic_arrow_right)
        val arrowParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        arrowParams.setMarginStart(UIUtils.dip2px(10))
        arrowIV.layoutParams = arrowParams

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // Matches the parent width so the END gravity pushes all three views to the right edge.
        linearLayout.layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        linearLayout.addView(textTV)
        linearLayout.addView(redPointIV)
        linearLayout.addView(arrowIV)
        setContentView(linearLayout)

    }

    /**
     * Runs after the XML clickable attribute has been applied. Items built in code skip this step,
     * so their arrow keeps its default visible state until setClickable is called.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateArrow()
    }

    /**
     * View.setOnClickListener calls setClickable(true), so attaching a click listener also reveals
     * the arrow.
     */
    override fun setClickable(clickable: Boolean) {
        super.setClickable(clickable)
        updateArrow()
    }

    private fun updateArrow() {
        arrowIV.visibility = if (isClickable()) View.VISIBLE else View.GONE
    }

}
