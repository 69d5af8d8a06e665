/*
 * Shows a one-field text input dialog whose OK button checks the text before passing it on. The
 * constructor only inflates the layout and registers placeholder buttons. onCreate sets the
 * default text and hint, replaces the button click handling, and queues focusing. OK first checks
 * the length limits, then the optional inputChecker. Only if both pass does it call
 * listener.onDateSet with the trimmed text and dismiss. Any failure is shown on the
 * TextInputLayout.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView

/**
 * lengthLimit is read as [min, max] against the untrimmed text, so it needs at least two entries;
 * a negative entry turns that bound off.
 */
class EditableDialog(
	context: Context,
	val title: String,
	val dftValue: String?,
	val lengthLimit: IntArray,
	val inputChecker: EditableDialogInputChecker?
	, val listener: EditableDialogListener?
) : BaseAlertDialog(context, R.style.DialogTheme) {
	private val mTextInputLayout by bindView<TextInputLayout>(R.id.til_content)
	private val mEditText by bindView<EditText>(R.id.et_content)

	init {
		setView(LayoutInflater.from(context).inflate(R.layout.widget_editable_dialog_layout, null))
		// The empty listeners only create the buttons, so that getButton can return them in
		// onCreate, where the real handlers replace them.
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),DialogInterface.OnClickListener { dialog, which ->})
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),DialogInterface.OnClickListener { dialog, which ->})
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mEditText.setText(dftValue)
		mTextInputLayout.hint = title
		getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
			val content = mEditText.text?.toString() ?: ""
			val length = content.length
			// Example: with limits [2, 10], "a" (length 1) fails the minimum and shows the error.
			// "  ab " (length 5) passes and delivers "ab", because trimming happens only on
			// delivery.
			if ((lengthLimit[0] >= 0 && length < lengthLimit[0]) || (lengthLimit[1] >= 0 && length > lengthLimit[1])) {
				mTextInputLayout.error = getErrorText()
			} else {
				if (inputChecker != null) {
					val error = inputChecker.onCheck(content)
					if (error != null) {
						mTextInputLayout.error = error
						return@setOnClickListener
					}
				}
				listener?.onDateSet(content.trim())
				dismiss()
			}
		}
		getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener {
			cancel()
		}
		mEditText.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) {

			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

			}

			// Any edit clears the error left by the last OK press.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				mTextInputLayout.error = null
			}

		})
		// Posted so it runs after the view is attached. Selecting from 0 to the end highlights the
		// default text, so typing replaces it.
		mEditText.post {
			mEditText.requestFocus()
			mEditText.setSelection(0, mEditText.text!!.length)
			UIUtils.showSoftInput(mEditText)
		}
	}

	/**
	 * Picks the message by which bounds are set: max only, min only (a min of 0 gets the
	 * empty-value wording), or both. With neither set it returns an empty string.
	 */
	private fun getErrorText(): String {
		return when {
			lengthLimit[0] < 0 && lengthLimit[1] < 0 -> ""

			lengthLimit[0] < 0 -> context.resources.getString(R.string.widget_editable_dialog_length_limit_max, title, lengthLimit[1].toString())

			lengthLimit[1] < 0 -> {
				if (lengthLimit[0] == 0) {
					context.resources.getString(R.string.widget_editable_dialog_length_limit_empty, title)
				} else {
					context.resources.getString(R.string.widget_editable_dialog_length_limit_min, title, lengthLimit[0].toString())
				}
			}
			else -> {
				context.resources.getString(R.string.widget_editable_dialog_length_limit, title, lengthLimit[0].toString(), lengthLimit[1].toString())
			}
		}
	}

	companion object {
		fun show(context: Context, title: String = "", dftValue: String? = null, lengthLimit: IntArray = intArrayOf(-1, -1), inputChecker: EditableDialogInputChecker? = null, listener: EditableDialogListener? = null) {
			EditableDialog(context, title, dftValue, lengthLimit, inputChecker, listener).show()
		}
	}

	interface EditableDialogInputChecker {
		fun onCheck(text: String): String?
	}

	interface EditableDialogListener {
		fun onDateSet(text: String)
	}
}
