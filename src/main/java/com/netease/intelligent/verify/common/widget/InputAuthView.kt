/*
 * A numeric password field, capped at LENGTH characters, that reports its text to one registered
 * callback after each edit. The init block sets the input type, a length filter and a TextWatcher.
 * afterTextChanged fires onChange, then either clear or onInputComplete. Nothing is reported until
 * setCallBack is called, because callBack starts null. clearInput goes through the same watcher,
 * so it also fires onChange and clear.
 */
package com.netease.intelligent.verify.common.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * Password entry of [LENGTH] digits: every change is reported, a full entry completes it and an
 * emptied one is reported as cleared.
 */
class InputAuthView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    interface OnInputChangeCallBack {
        fun onInputComplete(value: String?)
        fun clear()
        fun onChange(value: String?)
    }

    private var callBack: OnInputChangeCallBack? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The filter cuts typed or pasted text at LENGTH, so the text is never longer than six
        // characters.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as empty, so clear still fires.
                val value = s?.toString() ?: ""
                callBack?.onChange(value)
                if (value.isEmpty()) {
                    callBack?.clear()
                } else if (value.length == LENGTH) {
                    // This fires after any edit that leaves six characters. For example, deleting
                    // and retyping the last digit of a full entry fires it a second time.
                    callBack?.onInputComplete(value)
                }
            }
        })
    }

    fun setCallBack(callBack: OnInputChangeCallBack) {
        this.callBack = callBack
    }

    /**
     * Focus comes first, because the input method shows only for the focused view.
     */
    fun showSoft() {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    fun clearInput() {
        setText("")
    }

    companion object {
        const val LENGTH = 6
    }
}
