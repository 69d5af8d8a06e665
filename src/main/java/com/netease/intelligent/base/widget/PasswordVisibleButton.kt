/*
 * Toggles an EditText between masked and plain text. Each click flips the flag, and setIsVisible
 * updates the selected state, the label and, once setup has linked an EditText, its transformation
 * method. Before setup only the button's own state changes; setup then applies the current state
 * to the field.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.graphics.Color
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView

/** Shows or hides the password in the EditText it is set up with; each click toggles. */
class PasswordVisibleButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var editText: EditText? = null
    private var visible = false

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#3C7BF6"))
        setOnClickListener { setIsVisible(!visible) }
        setIsVisible(false)
    }

    fun setup(editText: EditText) {
        this.editText = editText
        setIsVisible(visible)
    }

    fun setIsVisible(visible: Boolean) {
        this.visible = visible
        // The selected state lets state-list drawables or colours follow the visible state.
        isSelected = visible
        text = if (visible) "隐藏" else "显示"
        editText?.let {
            // The cursor position is saved before the swap and put back after it; selectionEnd is
            // negative when the field has no selection, and then nothing is restored.
            val selection = it.selectionEnd
            it.transformationMethod = if (visible) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            if (selection >= 0) it.setSelection(selection)
        }
    }
}
