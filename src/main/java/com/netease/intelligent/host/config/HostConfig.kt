/*
 * Wires process-wide settings for push, Umeng analytics, the address picker, dialogs, permission
 * prompts and image loading through one init(context) call. init writes static fields on
 * PushManager and the Fly config objects, so any code reading them before init sees their
 * defaults. Umeng is pre-initialised on every run but fully initialised only once the stored
 * HAS_SHOW_PROTOCOL flag is true. The object also holds a mutable unread-message counter that any
 * caller can read or write.
 */
package com.netease.intelligent.host.config

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import code.solution.base.BaseApplication
import code.solution.base.CustomContext
import code.solution.push.PushManager
import code.solution.util.permission.FlyPermissionConfig
import code.solution.widget.dialog.FlyDialogConfig
import code.solution.widget.imageview.FlyImageConfig
import code.solution.widget.imageview.FlyImageLoader
import com.bumptech.glide.request.target.Target
import com.netease.addresspick.address.AppProfile
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.UmengUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.network.API
import com.umeng.commonsdk.UMConfigure

object HostConfig {
  const val UNINSTALL_DELAY: Long = 1000

  /**
   * This counter starts at 0 on each process start and is not persisted.
   */
  var UNREAD_MSG_NUMBER = 0

  fun init(context: Context) {
    PushManager.APP_NAME = context.resources.getString(R.string.host_push_product_name)
    // If the version lookup throws, the error is logged, APP_VERSION keeps its earlier value and
    // init carries on.
    try {
      PushManager.APP_VERSION = MiscUtils.getApplicationVersionNameWithoutSuffix(context)
    } catch (e: Throwable) {
      L.exception(e)
    }

    PushManager.APP_SOURCE = BaseApplication.getRawSource()
    // The checks run in order (develop, alpha, beta) and the first match wins. Alpha and beta
    // share API.HELPER.testHostPrefix, and anything else gets "r".
    if (MiscUtils.isDevelop(context)) {
      PushManager.ENV = "d"
    } else if (MiscUtils.isAlpha(context)) {
      PushManager.ENV = API.HELPER.testHostPrefix
    } else if (MiscUtils.isBeta(context)) {
      PushManager.ENV = API.HELPER.testHostPrefix
    } else {
      PushManager.ENV = "r"
    }
    // Umeng logging is on for every build that isn't a release build.
    UMConfigure.setLogEnabled(!MiscUtils.isRelease(context))
    UmengUtils.preInit(context)
    // The context is wrapped in an anonymous CustomContext only to read the preference. When the
    // flag is false, only preInit has run.
    if (SharedPrefsManager.getInstance(object : CustomContext {
      override fun getAppContext(): Context {
        return context
      }
    }).getBooleanFiled("HAS_SHOW_PROTOCOL")) {
      UmengUtils.init(context)
    }
    UMConfigure.setProcessEvent(true)
    // The cast throws if IntelligentApplication.INSTANCE is not an Application, so it must be set
    // before init runs.
    AppProfile.init(IntelligentApplication.INSTANCE as Application)

    // URLs tapped in dialogs are handed to Entry.go for routing.
    FlyDialogConfig.urlHandler = { url -> Entry.go(url) }
    // This cast throws if the BaseApplication context is not an Application.
    FlyDialogConfig.application = BaseApplication.getContext() as Application
    FlyDialogConfig.okTextColorRes = R.color.brand_blue
    FlyDialogConfig.cancelTextColorRes = R.color.black_200_6C798F
    FlyPermissionConfig.okTextColorRes = R.color.brand_blue

    // The adapter passes both overloads straight to UIUtils.loadImage, and the second one forwards
    // the Target as well.
    FlyImageConfig.imageLoader = object : FlyImageLoader {
      override fun loadImage(imageUrl: String, imageView: ImageView) {
        UIUtils.loadImage(imageUrl, imageView)
      }

      override fun loadImage(imageUrl: String, imageView: ImageView, target: Target<Bitmap>) {
        UIUtils.loadImage(imageUrl, imageView, target)
      }
    }
  }
}
