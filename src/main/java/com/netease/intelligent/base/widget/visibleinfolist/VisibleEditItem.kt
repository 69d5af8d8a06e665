/*
 * Makes an editable row inside a VisibleInfoItem. init inflates an input field, a unit label, a
 * clear icon and a password-visibility button, reads the XML attributes and hands the inflated
 * view to setContentView. The public setters and getters delegate to the input field, and
 * setInputType also decides whether the password toggle is visible. The clear icon appears only
 * while the field has focus and clearing is enabled.
 */
package com.netease.intelligent.base.widget.visibleinfolist

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_MASK_VARIATION
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.PasswordVisibleButton
import kotlin.properties.Delegates

@SuppressLint("ViewConstructor")
open class VisibleEditItem : VisibleInfoItem {

    /**
     * These are assigned in init. The notNull delegate throws if any of them is read before then.
     */
    private var inputET: EditText by Delegates.notNull()
    private var unitTV: TextView by Delegates.notNull()
    private var clearIV: ImageView by Delegates.notNull()
    private var passwordVisibleButton: PasswordVisibleButton by Delegates.notNull()

    /**
     * Each constructor runs the superclass constructor and then init. defStyleAttr only reaches
     * the superclass.
     */
    constructor(context: Context) : super(context) {
        this.init(context,null)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        this.init(context,attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        this.init(context,attrs)
    }

    fun setText(@StringRes resid: Int){
        inputET.setText(resid)
    }

    fun setText(text: CharSequence){
        inputET.setText(text)
    }

    fun getText(): Editable {
        return inputET.text
    }

    fun setTextColor(color: Int) {
        inputET.setTextColor(color)
    }

    fun setHint(@StringRes resid: Int){
        inputET.setHint(resid)
    }

    fun setHint(hint: CharSequence?){
        inputET.hint = hint
    }

    fun setInputType(inputType: Int){
        inputET.inputType = inputType
        // An input type whose variation is a text or web password shows the visibility toggle.
        val variation = inputType and TYPE_MASK_VARIATION
        // Example: TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD masks to the password variation
        // and shows the toggle. Plain TYPE_CLASS_TEXT masks to zero and hides it.
        if (variation == TYPE_TEXT_VARIATION_PASSWORD || variation == TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            passwordVisibleButton.visibility = View.VISIBLE
        } else {
            passwordVisibleButton.visibility = View.GONE
        }
    }

    /**
     * Only sets the text. The label keeps whatever visibility the last setUnit(CharSequence?) call
     * gave it.
     */
    fun setUnit(@StringRes resid: Int){
        unitTV.setText(resid)
    }

    fun setUnit(unit: CharSequence?) {
        // Null hides the label, while an empty string keeps it visible.
        if (unit != null) {
            unitTV.visibility = View.VISIBLE
            unitTV.text = unit
        } else {
            unitTV.visibility = View.GONE
        }
    }

    fun showSoftInput() {
        // Posting defers the focus and keyboard request to a later pass of the UI thread's message
        // queue.
        post {
            requestFocus()
            requestFocusFromTouch()
            UIUtils.showSoftInput(inputET)
        }
    }

    fun hideSoftInput() {
        post {
            clearFocus()
            UIUtils.hideSoftInput(inputET)
        }
    }

    fun getInput() = inputET

    /**
     * When attrs is null the defaults apply: no hint, plain text input, no unit and the clear icon
     * enabled.
     */
    private fun init(context: Context, attrs: AttributeSet?){
        var hint: String? = null
        var inputType = 0
        var unit: String? = null
        var clearEnable = true
        attrs?.apply {
            val ta = context.obtainStyledAttributes(this, R.styleable.VisibleEditItem)
            hint = ta.getString(R.styleable.VisibleEditItem_info_hint)
            inputType = ta.getInt(R.styleable.VisibleEditItem_info_inputType, INPUT_TYPE_TEXT)
            unit = ta.getString(R.styleable.VisibleEditItem_info_unit)
            clearEnable = ta.getBoolean(R.styleable.VisibleEditItem_info_clear_visibility, true)
            ta.recycle()
        }

        // The content container is passed only for layout params. The view is added later by
        // setContentView.
        val inflate = LayoutInflater.from(context).inflate(R.layout.widget_visible_edit_item, contentFL, false)
        inputET = inflate.findViewById(R.id.et_input)
        unitTV = inflate.findViewById(R.id.tv_unit)
        clearIV = inflate.findViewById(R.id.iv_clear)
        passwordVisibleButton = inflate.findViewById(R.id.btn_password_visible)

        setHint(hint)
        setUnit(unit)
        passwordVisibleButton.setup(inputET)

        // Any other attribute value leaves both the input type from the layout and the toggle's
        // visibility unchanged.
        when(inputType){
            INPUT_TYPE_TEXT -> {
                setInputType(TYPE_CLASS_TEXT)
            }
            INPUT_TYPE_PASSWORD -> {
                setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD)
            }
        }

        clearIV.visibility = View.GONE
        // When clearEnable is false the icon stays gone regardless of focus.
        inputET.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(clearEnable) {
                clearIV.visibility = (if (hasFocus) View.VISIBLE else View.GONE)
            }
        }
        clearIV.setOnClickListener {
            // The cast selects the CharSequence overload of setText instead of the resource-id
            // one.
            inputET.setText(null as CharSequence?)
        }

        setContentView(inflate)
    }

    companion object {
        private const val INPUT_TYPE_TEXT = 0
        private const val INPUT_TYPE_PASSWORD = 1
    }
}
