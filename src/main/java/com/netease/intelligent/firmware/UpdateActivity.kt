/*
 * Shows the firmware update screen for one product. It reads the product name, the current version
 * and an update report from the launching Intent, then fills in the version, size and release
 * details and a list of note sections parsed from the report's JSON. The button passes the report
 * to the shared UpdateAdapter, whose UpdateHandler callbacks are moved to the UI thread. On
 * success the screen finishes with RESULT_OK once the dialog is dismissed; on failure the button
 * is reset. While the screen is open, network changes toggle a hint and scrolling fades the app
 * bar colours.
 */
package com.netease.intelligent.firmware

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import code.solution.widget.dialog.FlyDialog
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.FormatUtil
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.components.firmware.UpdateAdapter
import com.netease.intelligent.firmware.model.CheckUpdateResponse.CheckUpdateReport
import com.netease.intelligent.firmware.model.CheckUpdateResponse.CheckUpdateReportInformation
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

class UpdateActivity : BaseActivity() {

	/**
	 * Scroll distance in pixels over which the app bar fades fully; a scrollY of 150 gives a
	 * proportion of 0.5.
	 */
	private val SCROLL_HEIGHT = 300

	private val mAppBar: AppBar by bindView(R.id.app_bar)
	private val mNormalSV: ScrollView by bindView(R.id.sv_normal)
	private val mNameTV: TextView by bindView(R.id.tv_name)
	private val mCurrentVersionTV: TextView by bindView(R.id.tv_current_version)
	private val mNewVersionTV: TextView by bindView(R.id.tv_new_version)
	private val mDescTV: TextView by bindView(R.id.tv_desc)
	private val mProgressTV: TextView by bindView(R.id.tv_progress)
	private val mProgressPB: ProgressBar by bindView(R.id.pb_progress)
	private val mContentLL: LinearLayout by bindView(R.id.ll_content)
	private val mDoBtn: Button by bindView(R.id.btn_do)

	private val mProductName: String?
			by lazy { intent.getStringExtra("productName") }
	private val mCurrentVersion: String?
			by lazy { intent.getStringExtra("currentVersion") }
	/**
	 * The cast needs a CheckUpdateReport stored under "report", which buildIntent always supplies.
	 */
	private val mReport: CheckUpdateReport
			by lazy { intent.getSerializableExtra("report") as CheckUpdateReport }
	/**
	 * FirmwareEntry.updateAdapter must be set before this activity is constructed, because the !!
	 * is evaluated at field initialisation.
	 */
	private val mUpdateAdapter = FirmwareEntry.updateAdapter!!
	private val mEvaluator = ArgbEvaluator()

	companion object {

		// The extra keys written here must match the ones the lazy fields above read back.
		fun buildIntent(
				context: Context,
				productName: String,
				oldVersion: String,
				report: CheckUpdateReport): Intent {
			val intent = Intent(context, UpdateActivity::class.java)
			intent.putExtra("productName", productName)
			intent.putExtra("currentVersion", oldVersion)
			intent.putExtra("report", report)
			return intent
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.firmware_activity_update)
		init()
		updateAppBar()
		// Runs after init so the screen opens with the button enabled and the progress views
		// hidden.
		updateReady()
	}

	private fun init() {
		mNameTV.text = mProductName
		mCurrentVersionTV.text = getString(R.string.firmware_update_current_version, mCurrentVersion)
		mNewVersionTV.text = getString(R.string.firmware_update_new_version, mReport.version)
		val data = FormatUtil.formatData(mReport.totalLength)
		mDescTV.text = getString(R.string.firmware_update_desc, Date(mReport.releaseTime), data.value, data.unit.toString())

		var informationList: List<CheckUpdateReportInformation>? = null
		// Malformed JSON leaves informationList null, so no note sections are shown and the screen
		// still opens.
		try {
			informationList = GsonUtil.gson.fromJson<List<CheckUpdateReportInformation>>(mReport.information,
					object : TypeToken<List<CheckUpdateReportInformation>>() {}.type)
		} catch (e: JsonSyntaxException) {
		}

		mContentLL.removeAllViews()
		if (informationList != null) {
			for (information in informationList) {
				// Passing the parent with attachToRoot false gives the item LinearLayout params,
				// which makes the MarginLayoutParams cast below valid.
				val layout = layoutInflater.inflate(R.layout.firmware_activity_update_desc_item, mContentLL, false)
				val titleTV = layout.findViewById(R.id.tv_title) as TextView
				val contentTV = layout.findViewById(R.id.tv_content) as TextView
				titleTV.text = information.title
				contentTV.text = information.message
				// Only items after the first get the 20dp top gap, so the list has no leading
				// space.
				if (mContentLL.childCount > 0) {
					val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams
					layoutParams.topMargin = UIUtils.dip2px(20)
				}
				mContentLL.addView(layout)
			}
		}

		// The subscription is bound to the activity lifecycle so it stops with the screen, and
		// results are observed on the main thread because the Notify touches views.
		StateListenerService.listenNetwork()
				.subscribeOn(Schedulers.newThread())
				.bindToLifecycle(life)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ event ->
					val activeNetworkInfo = event.activeNetworkInfo
					// The hint is shown when the active network is Wi-Fi and dismissed in every
					// other case, including no network.
					if (activeNetworkInfo != null
							&& activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
						mNetworkHintNotify.show()
					} else {
						mNetworkHintNotify.dismiss()
					}
				}, { L.exception(it) })

		// Recomputes the app bar colours on every scroll change of the ScrollView.
		mNormalSV.viewTreeObserver.addOnScrollChangedListener {
			updateAppBar()
		}

		mDoBtn.setOnClickListener {
			// The button is disabled before the adapter starts, so further taps cannot begin a
			// second update.
			updateDoing()
			doUpdate()
		}
	}

	fun updateReady() {
		mDoBtn.isEnabled = true
		mDoBtn.setText(R.string.firmware_update_do)
		mProgressTV.visibility = View.GONE
		mProgressPB.visibility = View.GONE
	}

	private fun updateDoing() {
		mDoBtn.isEnabled = false
		mDoBtn.setText(R.string.firmware_update_doing)
		mProgressPB.visibility = View.VISIBLE
		mProgressTV.visibility = View.VISIBLE
	}

	private fun doUpdate() {
		mUpdateAdapter.onUpdate(
				mReport.version,
				mReport.releaseTime,
				mReport.url,
				mReport.totalLength,
				mReport.sign,
				object : UpdateAdapter.UpdateHandler {
					override fun changProgress(progress: Int, message: String?) {
						// The adapter may call back from any thread, so view updates are posted to
						// the UI thread. With a null message and a progress of 42, the text is "
						// 42%", including the leading space.
						runOnUiThread {
							mProgressPB.progress = progress
							mProgressTV.text = "${message ?: ""} $progress%"
						}
					}

					override fun updateSuccess(message: String?) {
						runOnUiThread {
							FlyDialog.build(this@UpdateActivity).run {
								setTitle(R.string.firmware_update_success_title)
								if (!message.isNullOrBlank()) {
									setMessage(message = message)
								}
								setPositiveButton(R.string.firmware_update_success_positive)
								// Dismissing the dialog, not pressing a particular button, sets
								// RESULT_OK and closes the screen.
								doOnDimiss {
									setResult(Activity.RESULT_OK)
									finish()
								}
								show()
							}
						}
					}

					override fun updateFail(message: String?) {
						runOnUiThread {
							FlyDialog.build(this@UpdateActivity).run {
								setTitle(R.string.firmware_update_fail_title)
								if (!message.isNullOrBlank()) {
									setMessage(message = message)
								}
								setPositiveButton(R.string.i_see)
								// Dismissing restores the ready state, so the user can retry.
								doOnDimiss { updateReady() }
								show()
							}
						}
					}

				})
	}

	private fun updateAppBar() {
		// A scrollY of 450 gives 1.5, which the clamp below limits to 1; a negative value is
		// clamped to 0.
		val scrollY = 1.0f * mNormalSV.scrollY / SCROLL_HEIGHT
		var argb: Int

		val proportion = Math.max(0f, Math.min(scrollY, 1f))

		// The background goes from fully transparent white to the app bar's light background, and
		// the status bar follows the same colour.
		argb = mEvaluator.evaluate(proportion,
				Color.parseColor("#00FFFFFF"),
				resources.getColor(AppBar.COLOR_BACKGROUND_LIGHT)) as Int
		mAppBar.setBackgroundColor(argb)
		mAppBar.setStatusBarColor(argb)


		// The title and navigation icon go from white to the light text colour as the bar becomes
		// opaque.
		argb = mEvaluator.evaluate(proportion,
				resources.getColor(R.color.white),
				resources.getColor(AppBar.COLOR_TEXT_LIGHT)) as Int
		mAppBar.setTitleColor(argb)
		mAppBar.setNavigationColor(argb)
	}

	/**
	 * Built on first use, which happens from the network callback on the main thread.
	 */
	private val mNetworkHintNotify: Notify by lazy {
		Notify.Builder(this)
				.setMessage(getString(R.string.firmware_update_network_hint))
				.build()
	}
}
