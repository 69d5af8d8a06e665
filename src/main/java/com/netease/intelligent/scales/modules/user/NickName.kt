/*
 * Nickname step page behind IPage. done() rejects blank input and input longer than 20 by
 * StringUtils.stringLength, and otherwise writes the text to the profile. show() and hide() toggle
 * the container and also move focus and the soft keyboard.
 */
package com.netease.intelligent.scales.modules.user

import android.view.View
import android.widget.EditText
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.StringUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R

class NickName(
    var activity: BaseActivity,
    val userProfile: UserProfile
) : IPage {
    private var nickNameInput: EditText

    init {
        nickNameInput = activity.findViewById(R.id.user_add_nickname_input)
    }

    override fun done(): Boolean {
        // Blank input sends focus back to the field before the alert, so the user can type
        // straight away.
        return if (nickNameInput.text.isNullOrBlank()) {
            nickNameInput.requestFocus()
            activity.showAlertMask(R.string.scales_user_add_nickname_alert)
            false
        } else {
            if (StringUtils.stringLength(nickNameInput.text.toString()) > 20) {
                activity.showAlertMask(R.string.scales_user_add_nickname_too_long)
                false
            } else {
                // The text is stored exactly as typed, without trimming.
                userProfile.name = nickNameInput.text.toString()
                true
            }
        }
    }

    override fun show(userProfile: UserProfile) {
        activity.findViewById<View>(R.id.user_add_nickname).visibility = View.VISIBLE
        // Posting delays requestFocus until the now-visible view has been laid out, where an
        // immediate request may not take.
        nickNameInput.post {
            nickNameInput.requestFocus()
        }
        UIUtils.showSoftInput(activity.findViewById(R.id.user_add_nickname))
    }

    override fun hide() {
        activity.findViewById<View>(R.id.user_add_nickname).visibility = View.GONE
        // Clearing focus and hiding the keyboard keep the input from capturing keystrokes once the
        // next step is shown.
        nickNameInput.clearFocus()
        UIUtils.hideSoftInput(activity, activity.findViewById(R.id.user_add_nickname))
    }
}
