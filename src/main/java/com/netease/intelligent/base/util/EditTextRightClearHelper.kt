/*
 * Adds a tap-to-clear icon to an EditText. The inner text watcher shows the icon as the right
 * compound drawable while there is text and removes all compound drawables when the text is empty,
 * then passes every callback on to the optional caller watcher. The touch listener turns a finger
 * lift over a left or right compound drawable into an OnDrawableListener callback. The init block
 * installs both, and setOnTouchListener replaces any touch listener already set on the field.
 */
package com.netease.intelligent.base.util

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.netease.intelligent.base.R

class EditTextRightClearHelper constructor(private val textView: EditText, private val listener: OnDrawableListener?,
                                           private val textWatcher: TextWatcher?) {
    /**
     * Listeners override either both side callbacks or only onDrawableClick, which a tap on the
     * right (clear) drawable reaches by default.
     */
    interface OnDrawableListener {
        fun onLeftDrawableClick(v: View, left: Drawable?) {}
        fun onRightDrawableClick(v: View, right: Drawable?) = onDrawableClick()
        fun onDrawableClick() {}
    }

    /**
     * Indices into compoundDrawables, which Android orders left, top, right, bottom.
     */
    private var LEFT = 0
    private val RIGHT = 2
    /**
     * Loaded once per helper and reused on every text change.
     */
    private val RIGHT_DRAWABLE: Drawable = textView.context.resources.getDrawable(R.drawable.ic_close_checkbox)

    private val mOnTouchListener = View.OnTouchListener { view, event ->
        val l = listener
        // Only the finger lift is checked, and a null listener disables all drawable hit-testing.
        if (event.action == MotionEvent.ACTION_UP && l != null) {
            val left = textView.compoundDrawables[LEFT]
            // event.x is relative to the view, so with a 40 px wide left drawable any lift at x ≤
            // 40 counts.
            if (left != null && event.x <= left.bounds.width()) {
                l.onLeftDrawableClick(view, left)
                // Returning true consumes the event, so the EditText does not also act on this
                // lift.
                return@OnTouchListener true
            }
            val right = textView.compoundDrawables[RIGHT]
            // With a 300 px wide field and a 40 px icon, a lift at x ≥ 260 counts; padding is not
            // taken into account.
            if (right != null && event.x >= textView.width - right.bounds.width()) {
                l.onRightDrawableClick(view, right)
                return@OnTouchListener true
            }
        }
        // Returning false lets the EditText handle the touch normally (focus, cursor placement).
        false
    }

    private val innerTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s.toString().isEmpty()) {
                textView.setCompoundDrawables(null, null, null, null)
            } else {
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable's
                // minimum size is applied first.
                RIGHT_DRAWABLE.setBounds(0, 0, RIGHT_DRAWABLE.minimumWidth, RIGHT_DRAWABLE.minimumHeight)
                textView.setCompoundDrawables(null, null, RIGHT_DRAWABLE, null)
            }
            // Forwarded after the icon is updated, so the caller sees the new drawable state.
            textWatcher?.afterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            textWatcher?.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textWatcher?.onTextChanged(s, start, before, count)
        }
    }

    init {
        textView.setOnTouchListener(mOnTouchListener)
        textView.addTextChangedListener(innerTextWatcher)
    }
}
