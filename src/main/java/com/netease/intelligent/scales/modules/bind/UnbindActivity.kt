/*
 * Lets the user unbind the scale after confirming in a dialog. On startup it attaches to
 * ConnectService only if that service is already running, and the button works only once the
 * binder has arrived. If the scale is connected, unbinding first erases every user stored on it,
 * then unbinds the focused device on the server, then clears the local state in ScalesManager.
 * After that it disconnects, returns RESULT_OK and closes.
 */
package com.netease.intelligent.scales.modules.bind

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.widget.Button
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bluetooth.KrellService
import com.netease.intelligent.scales.modules.bluetooth.connect.ConnectService
import com.netease.intelligent.scales.modules.bluetooth.connect.IConnectService
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.packages.UserAskPackage
import com.netease.intelligent.scales.util.ScalesManager
import code.solution.widget.dialog.FlyDialog
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UnbindActivity : BaseActivity() {

	private val unbindBtn by bindView<Button>(R.id.btn_unbind)

	/**
	 * Stays null until onServiceConnected runs, and unbind() returns early while it is null.
	 */
	private var mConnectServiceInterface: IConnectService? = null

	private var mServiceConnection: ServiceConnection? = null

	companion object {

		fun buildIntent(context: Context): Intent {
			return Intent(context, UnbindActivity::class.java)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_unbind)

		init()

	}

	/**
	 * Releases the binding made in init(). mServiceConnection is always set there, so this pairs
	 * with every bindService call.
	 */
	override fun onDestroy() {
		super.onDestroy()

		mServiceConnection?.let {
			unbindService(it)
		}
	}

	private fun init() {
		unbindBtn.setOnClickListener { _ ->
			FlyDialog.build(this)
				.setTitle(title = "确定解绑体脂秤？")
				.setMessage(message = "注意：解绑操作将清空历史测量记录")
				.setPositiveButton(text = "确定") {
					unbind()
				}
				.setNegativeButton(text = "取消")
				.show()
		}

		val intent = ConnectService.buildIntent(this, false)
		mServiceConnection = object : ServiceConnection {
			override fun onServiceConnected(name: ComponentName, service: IBinder) {
				mConnectServiceInterface = IConnectService.Stub.asInterface(service)
			}

			override fun onServiceDisconnected(name: ComponentName) {

			}
		}
		// Bind without auto-creating the service; only attach if it is already running
		mServiceConnection?.let {
			bindService(intent, it, 0)
		}
	}

	internal fun unbind() {

		// Checked first because the success handler calls disconnect() on this field with !!.
		if (mConnectServiceInterface == null) {
			return
		}

		val service = ScalesManager.getService<KrellService>(KrellService::class)
		// Erase every user stored on the connected scale before unbinding on the server
		val deleteUserList: Observable<out Any> =
			if (ScalesManager.isConnected() && service != null) {
				// Keeps only UserAskPackage replies, gathers them into one list, and erases each
				// user by id. count() then turns the whole erase step into a single emission.
				service.askUser().flatMap {
					when (it) {
						is UserAskPackage -> Flowable.just(it.user!!)
						else -> Flowable.empty()
					}
				}.collect({ ArrayList<UserTransportObject>() }, { u, user -> u.add(user) }).flatMap {
					Flowable.fromIterable(it)
						.flatMap { user ->
							service.eraseUser(userId = UnsignedInt(user.id))
						}.count()
				}.toObservable()
			} else {
				// When there is no live connection or no KrellService, the erase step is skipped
				// and a single true is emitted, so the server unbind still runs.
				Observable.just(true)
			}
		deleteUserList.subscribeOn(Schedulers.newThread())
			.showLoadingMask(this)
			.flatMap {
				// The value from the erase step is ignored; it only starts the lookup of the
				// focused device.
				ScalesManager.getFocusEquip()
			}.flatMap {
				EquipPresenter[ScalesConfig.productId].unbind(it)
			}.doOnNext {
				// Local state is cleared only after the server unbind emits, so a failed request
				// leaves it intact.
				ScalesManager.clear()
			}.observeOn(AndroidSchedulers.mainThread())
			.doOnError {
				showAlertMask("解绑失败")
			}.subscribe(
				{ _ ->
					mConnectServiceInterface!!.disconnect()
					setResult(Activity.RESULT_OK)
					showSuccMask("解绑成功")
					finish()
				},
				L::exception
			)
	}
}
