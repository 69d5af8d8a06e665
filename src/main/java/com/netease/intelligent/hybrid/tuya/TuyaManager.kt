/*
 * Connects the app's own account to the Tuya home SDK. It logs the current user into Tuya, makes
 * sure a Tuya home exists and its id reaches the app's backend, and then runs device operations
 * such as factory reset, rename and sharing against that home. The public operations go through
 * initializeDevice or initializeShare. Each of those calls ensureLoginAndHome, then
 * ensureDeviceData, and only then touches the SDK device or share object. Login, home creation and
 * the backend sync each retry through their own counter field, and the home id and its sync flag
 * are kept in SharedPrefsManager under TUYA_HOME_ID keys.
 */
package com.netease.intelligent.hybrid.tuya

import android.app.Application
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.util.ciphers.Aes
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.api.ITuyaDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object TuyaManager {

  /**
   * Country code passed to loginWithUid, which also uses the account pid as the Tuya uid.
   */
  private const val COUNTRY_CODE = "86"

  private const val APP_KEY_ONLINE = "YOUR_TUYA_APP_KEY_ONLINE"
  private const val APP_SECRET_ONLINE = "YOUR_TUYA_APP_SECRET_ONLINE"
  private const val APP_KEY_TEST = "YOUR_TUYA_APP_KEY_TEST"
  private const val APP_SECRET_TEST = "YOUR_TUYA_APP_SECRET_TEST"

  /**
   * Attempt counters shared by every caller. Each starts at 1, goes up by one per attempt, and
   * goes back to 1 on success or once it passes 2. A failing chain therefore makes two attempts: 1
   * becomes 2 and tries, 2 becomes 3 and tries, and 3 resets and reports failure.
   */
  private var loginTryTimes = 1
  private var syncTryTimes = 1
  private var createHomeTryTimes = 1

  /**
   * Held so that a new login or sync attempt disposes the previous in-flight request before
   * starting another.
   */
  private var loginDisposable: Disposable? = null
  private var syncDisposable: Disposable? = null

  fun init(application: Application) {
    L.debug("init")
    // Debuggable builds use the test key pair and other builds use the online pair.
    val debuggable = MiscUtils.isDebuggable(application)
    TuyaHomeSdk.init(
      application,
      if (debuggable) APP_KEY_TEST else APP_KEY_ONLINE,
      if (debuggable) APP_SECRET_TEST else APP_SECRET_ONLINE
    )
  }

  @Synchronized
  fun ensureLoginAndHome(callback: ((Boolean, Long?) -> Unit)? = null) {
    L.debug("ensureLoginAndHome")
    ensureLogin {
      if (it) {
        ensureHomeId { isSuccess, homeId ->
          callback?.invoke(isSuccess, homeId)
        }
      } else {
        callback?.invoke(false, null)
      }
    }
  }

  @Synchronized
  private fun ensureLogin(callback: ((Boolean) -> Unit)? = null) {
    L.debug("ensureLogin")
    if (!Auth.isLogin(IntelligentApplication.INSTANCE)) {
      return
    }
    // check
    if (TuyaHomeSdk.getUserInstance().isLogin &&
      TuyaHomeSdk.getUserInstance().user?.username == Auth.user.pid.toString()
    ) {
      // login before
      callback?.invoke(true)
      return
    }
    // retry
    if (loginTryTimes <= 2) {
      // Disposing the earlier request keeps two token fetches from racing to log in.
      loginTryTimes++
      loginDisposable?.dispose()
    } else {
      loginTryTimes = 1
      callback?.invoke(false)
      return
    }
    // Fetches the Tuya token from the backend on the io thread, stores the server's home id, and
    // then passes the still-encrypted token on.
    loginDisposable = RetrofitUtil.createService(Action::class.java).tuyaUserInfo()
        .subscribeOn(Schedulers.io())
        .handleAnyResponse {
      true
    }
      .map {
        SharedPrefsManager.getInstance(
          IntelligentApplication.INSTANCE
        ).setLong("TUYA_HOME_ID", it.tuyaHomeId)
        // The flag is true only for a positive id, so a zero id leaves syncHomeIdToCloud free to
        // upload a home id later.
        SharedPrefsManager.getInstance(
          IntelligentApplication.INSTANCE
        ).setBoolean("TUYA_HOME_ID_SYNC_WITH_CLOUD", it.tuyaHomeId > 0)
        return@map it.tuyaTk
      }
      .observeOn(AndroidSchedulers.mainThread())
      .map {
        // Login runs on the main thread with the decrypted token. Its result arrives through
        // ILoginCallback, not through the stream, so the stream's own error handler covers only
        // the fetch and decrypt steps.
        TuyaHomeSdk.getUserInstance().loginWithUid(
          COUNTRY_CODE, Auth.user.pid.toString(), Aes.aesDecrypt(it),
          object : ILoginCallback {
            override fun onSuccess(user: User?) {
              loginTryTimes = 1
              callback?.invoke(true)
            }

            override fun onError(code: String?, error: String?) {
              // Retries through the counter and reports the SDK error to the backend log at the
              // same time. A failed log call is only recorded locally.
              ensureLogin(callback)
              RetrofitUtil.createService(Action::class.java).tuyaUserLog(code ?: "", error ?: "")
                .handleAnyResponse { true }.subscribe({}, { L.exception(it) })
            }
          }
        )
      }.subscribe(
        {},
        { ensureLogin(callback) }
      )
  }

  /**
   * Uses the cached home id when it is positive and otherwise creates a Tuya home, under the same
   * two-attempt counter. A cached id is still pushed to the backend if it is not yet marked
   * synced.
   */
  @Synchronized
  private fun ensureHomeId(callback: ((Boolean, Long?) -> Unit)? = null) {
    L.debug("ensureHomeId")
    // check
    val tuyaHomeId = SharedPrefsManager.getInstance(
      IntelligentApplication.INSTANCE
    ).getLong("TUYA_HOME_ID")
    if (tuyaHomeId > 0) {
      callback?.invoke(true, tuyaHomeId)
      syncHomeIdToCloud(tuyaHomeId)
      return
    }
    // create
    if (createHomeTryTimes <= 2) {
      createHomeTryTimes++
    } else {
      createHomeTryTimes = 1
      callback?.invoke(false, null)
      return
    }
    // Creates a home named default at coordinates 0.0, 0.0 with an empty room list.
    TuyaHomeSdk.getHomeManagerInstance()
      .createHome(
        "default", 0.0, 0.0, "default", emptyList(),
        object : ITuyaHomeResultCallback {
          override fun onSuccess(bean: HomeBean?) {
            createHomeTryTimes = 1
            // A null bean gives 0, which is stored and reported as failure because 0 is not
            // greater than 0.
            val homeId = bean?.homeId ?: 0L
            SharedPrefsManager.getInstance(
              IntelligentApplication.INSTANCE
            ).setLong("TUYA_HOME_ID", homeId)
            callback?.invoke(homeId > 0, homeId)
            syncHomeIdToCloud(homeId)
          }

          override fun onError(errorCode: String?, errorMsg: String?) {
            ensureHomeId(callback)
          }
        }
      )
  }

  /**
   * Uploads the home id to the backend unless it is not positive or is already marked synced. On
   * error it retries with the same id until the counter runs out, and then it gives up silently.
   */
  @Synchronized
  private fun syncHomeIdToCloud(homeId: Long) {
    val portCall = SharedPrefsManager.getInstance(
      IntelligentApplication.INSTANCE
    ).getBooleanFiled("TUYA_HOME_ID_SYNC_WITH_CLOUD")
    if (homeId <= 0L || portCall) {
      // unnecessary
      return
    }
    if (syncTryTimes <= 2) {
      syncTryTimes++
      syncDisposable?.dispose()
    } else {
      syncTryTimes = 1
      return
    }
    syncDisposable = RetrofitUtil
        .createService(Action::class.java).uploadTuyaHomeId(homeId)
        .subscribeOn(Schedulers.io())
        .handleAnyResponse {
      true
    }.map {
      // Success resets the counter and sets the flag, so later ensureHomeId calls skip the upload.
      syncTryTimes = 1
      SharedPrefsManager.getInstance(
        IntelligentApplication.INSTANCE
      ).setBoolean("TUYA_HOME_ID_SYNC_WITH_CLOUD", true)
    }.observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        {},
        { syncHomeIdToCloud(homeId) }
      )
  }

  private fun ensureDeviceData(
    homeId: Long,
    deviceId: String,
    onSuccess: () -> Unit,
    onError: (String?, String?) -> Unit
  ) {
    // Tries the local home cache first and fetches the full home detail only when the device is
    // missing there, so a device absent from the cache can still be found.
    TuyaHomeSdk.newHomeInstance(homeId).getHomeLocalCache(object : ITuyaHomeResultCallback {
      override fun onSuccess(bean: HomeBean?) {
        if (containDevice(bean, deviceId)) {
          onSuccess.invoke()
          return
        } else {
          TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(object : ITuyaHomeResultCallback {
            override fun onSuccess(homeBean: HomeBean?) {
              if (containDevice(homeBean, deviceId)) {
                onSuccess.invoke()
              } else {
                // An empty code with a message marks a device that neither lookup found.
                onError.invoke("", "not found device in home")
              }
            }

            override fun onError(code: String?, error: String?) {
              onError.invoke(code, error)
            }
          })
        }
      }

      override fun onError(errorCode: String?, errorMsg: String?) {
        onError.invoke(errorCode, errorMsg)
      }
    })
  }

  /**
   * Searches owned devices first, then shared devices only if no match was found. A null home
   * gives false.
   */
  private fun containDevice(home: HomeBean?, deviceID: String): Boolean {
    var find = false
    home?.let {
      for (deviceBean in it.deviceList) {
        if (deviceBean.devId == deviceID) {
          find = true
        }
      }
      if (!find) {
        for (deviceBean in it.sharedDeviceList) {
          if (deviceBean.devId == deviceID) {
            find = true
          }
        }
      }
    }
    return find
  }

  fun enterTuyaPanel(equip: Equip, product: Product) {
  }

  /**
   * Calls onSuccess with a device handle, the home id and the serial only after login, the home
   * and the device's presence all check out. A null serial or a failed login or home step reports
   * (null, null).
   */
  private fun initializeDevice(
    equipSN: String?,
    onSuccess: (ITuyaDevice, Long, String) -> Unit,
    onError: ((String?, String?) -> Unit)?
  ) {
    ensureLoginAndHome { isLoginAndHome, homeId ->
      if (isLoginAndHome && homeId != null && equipSN != null) {
        ensureDeviceData(homeId, equipSN, {
          val device = TuyaHomeSdk.newDeviceInstance(equipSN)
          onSuccess(device, homeId, equipSN)
        }, { code, error ->
          onError?.invoke(code, error)
        })
      } else {
        onError?.invoke(null, null)
      }
    }
  }

  /**
   * Applies the same gate as initializeDevice but hands over the SDK's share manager instead of a
   * device.
   */
  private fun initializeShare(
    equipSN: String?,
    onSuccess: (ITuyaHomeDeviceShare, Long, String) -> Unit,
    onError: ((String?, String?) -> Unit)?
  ) {
    ensureLoginAndHome { isLoginAndHome, homeId ->
      if (isLoginAndHome && homeId != null && equipSN != null) {
        ensureDeviceData(homeId, equipSN, {
          val share = TuyaHomeSdk.getDeviceShareInstance()
          onSuccess(share, homeId, equipSN)
        }, { code, error ->
          onError?.invoke(code, error)
        })
      } else {
        onError?.invoke(null, null)
      }
    }
  }

  /**
   * Reset and rename pass gate errors and SDK errors to the same onError.
   */
  fun resetFactory(equipSN: String?, onSuccess: (() -> Unit)? = null, onError: ((String?, String?) -> Unit)? = null) {
    initializeDevice(equipSN, { device, _, _ ->
      device.resetFactory(object : IResultCallback {
        override fun onSuccess() {
          onSuccess?.invoke()
        }

        override fun onError(code: String?, error: String?) {
          onError?.invoke(code, error)
        }
      })
    }, onError)
  }

  fun renameDevice(equipSN: String?, name: String, onSuccess: (() -> Unit)? = null, onError: ((String?, String?) -> Unit)? = null) {
    initializeDevice(equipSN, { device, _, _ ->
      device.renameDevice(name, object : IResultCallback {
        override fun onSuccess() {
          onSuccess?.invoke()
        }

        override fun onError(code: String?, error: String?) {
          onError?.invoke(code, error)
        }
      })
    }, onError)
  }

  fun shareDevice(equipSN: String?, pid: Long, onSuccess: (() -> Unit)? = null, onError: ((String?, String?) -> Unit)? = null) {
    // Shares this one device in the current home with the account whose Tuya username is the pid
    // string, the same form of uid used at login.
    initializeShare(equipSN, { share, homeId, deviceId ->
      share.addShareWithHomeId(
        homeId,
        null,
        pid.toString(),
        listOf(deviceId),
        object : ITuyaResultCallback<SharedUserInfoBean> {
          override fun onSuccess(result: SharedUserInfoBean?) {
            onSuccess?.invoke()
          }

          override fun onError(errorCode: String, errorMessage: String?) {
            onError?.invoke(errorCode, errorMessage)
          }
        }
      )
    }, onError)
  }

  fun cancelShareDevice(equipSN: String?, pid: Long, onSuccess: (() -> Unit)? = null, onError: ((String?, String?) -> Unit)? = null) {
    initializeShare(equipSN, { share, _, deviceId ->
      share.queryDevShareUserList(deviceId, object : ITuyaResultCallback<List<SharedUserInfoBean>> {
        override fun onSuccess(result: List<SharedUserInfoBean>) {
          // Finds the share entry whose username equals the pid string and disables that member's
          // share. If no entry matches, it reports code "0".
          result.firstOrNull { it.userName == pid.toString() }?.let {
            share.disableDevShare(deviceId, it.memeberId, object : IResultCallback {
              override fun onSuccess() {
                onSuccess?.invoke()
              }

              override fun onError(code: String?, error: String?) {
                onError?.invoke(code, error)
              }
            })
          } ?: run {
            onError?.invoke("0", "User not found.")
          }
        }

        override fun onError(errorCode: String, errorMessage: String?) {
          onError?.invoke(errorCode, errorMessage)
        }
      })
    }, onError)
  }

  /**
   * Removes a share that this account received for the device, after the same login, home and
   * device checks.
   */
  fun removeSharedDevice(equipSN: String?, onSuccess: (() -> Unit)? = null, onError: ((String?, String?) -> Unit)? = null) {
    initializeShare(equipSN, { share, _, deviceId ->
      share.removeReceivedDevShare(deviceId, object : IResultCallback {
        override fun onSuccess() {
          onSuccess?.invoke()
        }

        override fun onError(code: String?, error: String?) {
          onError?.invoke(code, error)
        }
      })
    }, onError)
  }

}
