/*
 * Runs the deferred confirmation check that VerifyOpenPwdActivity posts 1500 ms after the second
 * entry. On a match it stores a salted hash in the activity's pwdConf, enables it and asks the
 * activity to save it, and the activity's updateSuccess then closes the screen. On a mismatch it
 * shows a dialog whose dismissal returns the activity to the first entry.
 */
package com.netease.intelligent.verify.modules.setting.password

import android.view.View

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.utils.VerifyUtil

internal class VerifyOpenPwdRunnable(
	private val activity: VerifyOpenPwdActivity
) : Runnable {
	override fun run() {
		// A null first entry counts as a mismatch, and so do different entries such as "1234" and
		// "1243".
		if (activity.firstInput != null && activity.firstInput.equals(activity.secondInput)) {
			// Only the salted hash of the entry goes into pwdConf, never the entered text itself.
			activity.pwdConf.value = VerifyUtil.sha2EncryptSalt(activity.firstInput!!, VerifyOpenPwdActivity.SALT)
			activity.pwdConf.isEnabled = true
			activity.updateSettingVerifyConf(activity.pwdConf)
		} else {
			FlyDialog.build(activity)
				.setMessage(message = activity.getString(R.string.verify_activity_input_error))
				.setPositiveButton(text = activity.getString(R.string.i_see))
				.doOnDimiss {
					// After dismissal the keyboard reopens after 200 ms, both prompts are made
					// visible, and updateState moves from state 1 back to 0 with both entries
					// cleared.
					activity
						.inputAuthView.postDelayed(
							{
								activity.inputAuthView.showSoft()
							}, 200
						)
					activity.subTitle.visibility = View.VISIBLE
					activity.secondSubTitle.visibility = View.VISIBLE
					activity.updateState()
				}
				.show()
			// On this path the mask is hidden here, while on the match path it stays up until
			// updateSuccess hides it.
			activity.hideLoadingMask()
		}
	}
}
