/*
 * Acts as the main-process link of the startup ProcessHandler chain, as a single shared object.
 * Each phase override logs, does its work only when the process name marks the main process, and
 * then always calls the matching next method so later handlers still run. asyncInit installs hooks
 * and, in release builds, an RxJava error handler. syncInit records the first-launch time once and
 * refreshes display parameters. syncStart enables WebView debugging for builds that are neither
 * release nor beta.
 */
package com.netease.intelligent.base.framework

import android.os.Build
import android.text.TextUtils
import android.webkit.WebView

import code.solution.base.CustomContext
import code.solution.base.command.ProcessHandler
import code.solution.hook.HookManager

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.UIUtils

import io.reactivex.plugins.RxJavaPlugins

object MainProcessHandler : ProcessHandler() {
    /**
     * Any null or empty process name counts as the main process; every non-empty name is treated
     * as a secondary process.
     */
    fun isMainProcess(processName: String?): Boolean {
        return TextUtils.isEmpty(processName)
    }

    /**
     * 异步启动被调用
     *
     * @param processName 当前进程
     * @param context 运行的上下文
     */
    override fun asyncStart(processName: String?, context: CustomContext?) {
        L.verbose("asyncStart,isMainProcess:" + isMainProcess(processName))
        nextAsyncStart(processName, context)
    }

    /**
     * 异步初始化被调用
     *
     * @param processName 当前进程
     * @param context 运行的上下文
     */
    override fun asyncInit(processName: String?, context: CustomContext?) {
        L.verbose("asyncInit,isMainProcess:" + isMainProcess(processName))
        if (isMainProcess(processName)) {
            // context must be non-null here; a null context in the main process throws on the !!
            // assertion.
            val appContext = context!!.appContext
            HookManager.getInstance(appContext).applicationOnCreate(appContext)
            if (MiscUtils.isRelease(appContext)) {
                // Logs RxJava errors that would otherwise go to RxJava's default path, the
                // thread's uncaught-exception handler; this is set in release builds only.
                RxJavaPlugins.setErrorHandler { throwable: Throwable ->
                    L.exception(
                        throwable
                    )
                }
            }
        }
        nextAsyncInit(processName, context)
    }

    /**
     * 同步初始化被调用
     *
     * @param processName 当前进程
     * @param context 运行的上下文
     */
    override fun syncInit(processName: String?, context: CustomContext?) {
        L.verbose("syncInit,isMainProcess:" + isMainProcess(processName))
        if (isMainProcess(processName)) {
            val appContext = context!!.appContext
            val sharedPrefsManager = SharedPrefsManager.getInstance(context)
            // FIRST_TIME is written only while isNew is true and isNew is cleared right after, so
            // later launches keep the first timestamp.
            if (sharedPrefsManager
                    .isNew
            ) {
                sharedPrefsManager
                    .setLong("FIRST_TIME", System.currentTimeMillis())
                sharedPrefsManager.isNew = false
            }
            UIUtils.reInitDisplayParams(appContext)
        }
        nextSyncInit(processName, context)
    }

    /**
     * 同步启动被调用
     *
     * @param processName 当前进程
     * @param context 运行的上下文
     */
    override fun syncStart(processName: String?, context: CustomContext?) {
        L.verbose("syncStart,isMainProcess:" + isMainProcess(processName))
        // setWebContentsDebuggingEnabled exists from API 19 (KITKAT); short-circuiting means
        // context is dereferenced only after the main-process and SDK checks pass.
        if (isMainProcess(processName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !MiscUtils.isRelease(
                context!!.appContext
            ) && !MiscUtils.isBeta(context.appContext)
        ) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Called whether or not the main-process work ran, so the chain continues in every
        // process.
        nextSyncStart(processName, context)
    }

}
