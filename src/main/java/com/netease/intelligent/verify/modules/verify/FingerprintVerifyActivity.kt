/*
 * Asks for a fingerprint and returns RESULT_OK once one matches. Before starting, the base class
 * calls needInitFingerprint, which refuses to start for 30 seconds after a lockout time saved in
 * shared preferences. Both matches and failures write fingerConf back through
 * updateSettingVerifyConf. The success flag decides whether the resulting updateSuccess or
 * updateError callback finishes the activity, so saves made after a failed read do not close it.
 * Three failures in one session, or a system lockout, hide the prompt and show a dialog that
 * offers re-login through the kernel logout call.
 */
package com.netease.intelligent.verify.modules.verify

import android.app.Activity
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.store.entry.SettingVerifyConf
import com.netease.intelligent.verify.R
import com.netease.intelligent.verify.common.base.BaseFingerprintVerifyActivity

import io.reactivex.android.schedulers.AndroidSchedulers

class FingerprintVerifyActivity : BaseFingerprintVerifyActivity() {

	/**
	 * Holds the open error dialog so that a later error can dismiss it first, and its dismiss
	 * listener resets this field to null.
	 */
	private var dialog: AlertDialog? = null
	/**
	 * Counts failures in this session only, and "try again" resets it to 0. It is separate from
	 * fingerConf.failNum, which is saved.
	 */
	private var verifyFailTime = 0
	/**
	 * Becomes true only on a match, and successBack checks it.
	 */
	private var success = false

	companion object {
		const val FINGERPRINT_VERIFY_CACHE_TIME = "FINGERPRINT_VERIFY_CACHE_TIME"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				window.statusBarColor = resources.getColor(R.color.overlay)
			} else {
				window.statusBarColor = resources.getColor(R.color.overlay)
			}
		}
	}

	override fun needInitFingerprint(): Boolean {
		// If a lockout was saved at time T, reopening at T + 20 000 ms gives 20 000 < 30 000, so
		// the prompt is hidden and the re-login error shows. Reopening at T + 31 000 ms lets
		// authentication start. A stored value of 0 counts as no lockout.
		if (SharedPrefsManager.getInstance(this).contains(FINGERPRINT_VERIFY_CACHE_TIME)) {
			val lastFailTime = SharedPrefsManager.getInstance(this).getLong(FINGERPRINT_VERIFY_CACHE_TIME)
			if (lastFailTime != 0L && System.currentTimeMillis() - lastFailTime < 30 * 1000) {
				container.visibility = View.GONE
				showErrorDialogWithReLogin(R.string.verify_activity_fingerprint_over_5timers)
				return false
			}
		}
		return true
	}

	override fun hasNotEnrolledFingerprints() {
		container.visibility = View.GONE
		showErrorDialog(R.string.verify_activity_fingerprint_error)
	}

	override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
		// Cancellation errors are ignored, which leaves any open dialog and the prompt as they
		// are.
		if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
			return
		}
		if (dialog != null && dialog!!.isShowing) {
			dialog!!.dismiss()
		}
		// Saves the current time so that needInitFingerprint blocks the next start for 30 seconds.
		if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
			container.visibility = View.GONE
			SharedPrefsManager.getInstance(this).setLong(
				FINGERPRINT_VERIFY_CACHE_TIME,
				System.currentTimeMillis()
			)
			dialog = AlertDialog.Builder(this, com.netease.intelligent.base.R.style.DialogTheme)
				.setMessage(getString(R.string.verify_activity_fingerprint_5times))
				.setNegativeButton(
					getString(R.string.cancel)
				) { _, _ ->
					finish()
				}.setPositiveButton(
					getString(R.string.verify_activity_pwd_relogin)
				) { _, _ ->
					logout()
				}.setCancelable(false).setOnDismissListener {
					dialog = null
				}.show()
		} else {
			container.visibility = View.GONE
			// A null or empty system message falls back to the app's own error text.
			if (errString == null || errString.isEmpty()) {
				showErrorDialog(R.string.verify_activity_fingerprint_error_3times)
			} else {
				showErrorDialogString(errString.toString())
			}
			hideAlertMask()
		}
	}

	override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
		// A match resets the saved failure count and saves it, and the activity finishes only when
		// that save reports back.
		fingerConf.failNum = 0
		updateSettingVerifyConf(fingerConf)
		showLoadingMask()
		success = true
	}

	override fun onAuthenticationFailed() {
		// The saved count is capped at 5: 4 becomes 5, and 5 becomes 6 and is then set back to 5.
		fingerConf.failNum++
		fingerConf.failNum = if (fingerConf.failNum <= 5) fingerConf.failNum else 5
		updateSettingVerifyConf(fingerConf)
		verifyFailTime++
		validateText.visibility = View.VISIBLE
		// Failures 1 and 2 only show a hint. The third hides the prompt, shows the dialog and
		// cancels the sensor, and counting resumes only after "try again" resets the count to 0
		// and calls enableFingerPrint.
		if (verifyFailTime < 3) {
			validateText.text = getString(R.string.verify_activity_fingerprint_less_3times)
		} else if (verifyFailTime == 3) {
			container.visibility = View.GONE
			dialog = AlertDialog.Builder(this, com.netease.intelligent.base.R.style.DialogTheme)
				.setMessage(getString(R.string.verify_activity_fingerprint_error_3times))
				.setNegativeButton(
					getString(R.string.verify_activity_fingerprint_try_again)
				) { _, _ ->
					verifyFailTime = 0
					container.visibility = View.VISIBLE
					enableFingerPrint()
				}.setPositiveButton(
					getString(R.string.verify_activity_pwd_relogin)
				) { _, _ ->
					logout()
				}.setCancelable(false).setOnDismissListener {
					dialog = null
					// The prompt is shown again on any dismissal, including after the re-login
					// choice.
					container.visibility = View.VISIBLE
				}.show()
			cancelFingerprint()
		}
	}

	/**
	 * The outcome of logout is ignored, and only the loading mask is hidden when the call
	 * finishes.
	 */
	override fun logout() {
		Hub.api(KernelApi::class)
			.logout(this)
			.observeOn(
				AndroidSchedulers.mainThread()
			)
			.doFinally { hideLoadingMask() }
			.subscribe({ _ ->
			}, {
			})
	}

	/**
	 * A failed save still finishes with RESULT_OK once a match has happened, just as a successful
	 * save does.
	 */
	override fun updateError(throwable: Throwable?) {
		super.updateError(throwable)
		successBack()
	}

	override fun updateSuccess(settingVerifyConf: SettingVerifyConf) {
		super.updateSuccess(settingVerifyConf)
		successBack()
	}

	/**
	 * Saves of the failure count also reach this method, and the flag keeps them from closing the
	 * activity.
	 */
	private fun successBack() {
		if (success) {
			hideLoadingMask()
			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	/**
	 * Ignores the animations it is given and always uses show_from_bottom and hide_from_top.
	 */
	override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
		super.overridePendingTransition(
			com.netease.intelligent.kernel.R.anim.show_from_bottom,
			com.netease.intelligent.kernel.R.anim.hide_from_top
		)
	}
}
