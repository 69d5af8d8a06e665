/*
 * Application subclass that connects BaseApplication's four startup phases to MainProcessHandler
 * and tracks live activities. assembleChain stores the handler, and each phase override logs and
 * then delegates to it with the process name and this application as context. The object publishes
 * itself as INSTANCE at construction. onCreate initialises Utils and MMKV before the base onCreate
 * and then registers lifecycle callbacks. Those callbacks keep a creation-ordered activity list
 * and a started-minus-stopped count, which answer topActivity and isAppForeground.
 */
package com.netease.intelligent.base.framework

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import code.solution.base.BaseApplication
import code.solution.base.command.ProcessHandler
import code.solution.util.Logger
import code.solution.util.Utils

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.tencent.mmkv.MMKV

import kotlin.properties.Delegates

open class IntelligentApplication : BaseApplication() {

    /**
     * 启动时处理链 ProcessHandler
     */
    private lateinit var  mStartProcessHandler: ProcessHandler

    /**
     * Started minus stopped activities: for example A started, B started, A stopped gives 1, still
     * counted as foreground.
     */
    var mActivityCount = 0
        private set



    /**
     * 同步启动被调用
     *
     * @param processName String?
     */
    override fun syncStart(processName: String?) {
        L.debug("syncStart")
        mStartProcessHandler.syncStart(processName, this)
    }
    /**
     * 同步初始化被调用
     *
     * @param processName String?
     */
    override fun syncInit(processName: String?) {
        L.debug("syncInit")
        mStartProcessHandler.syncInit(processName, this)
    }
    /**
     * 异步启动被调用
     *
     * @param processName String?
     */
    override fun asyncStart(processName: String?) {
        L.debug("asyncStart")
        mStartProcessHandler.asyncStart(processName, this)
    }

    /**
     * 组装处理链
     */
    override fun assembleChain() {
        mStartProcessHandler = MainProcessHandler
    }

    /**
     * 异步初始化被调用
     *
     * @param processName String?
     */
    override fun asyncInit(processName: String?) {
        Logger.builder().methodOffset(2)
        // Release builds show INFO and above in the console; other builds show everything down to
        // VERBOSE. This is configured before the handler's asyncInit runs.
        if (MiscUtils.isRelease(BaseApplication.getContext())) {
            Logger.builder().setConsoleFilter(Log.INFO)
        } else {
            Logger.builder().setConsoleFilter(Log.VERBOSE)
        }

        mStartProcessHandler.asyncInit(processName, this)
    }

    init{
        // Runs in the constructor, before onCreate, so INSTANCE is readable from then on; reading
        // it earlier throws because of Delegates.notNull.
        INSTANCE = this
    }


    /**
     * Kept in creation order; an activity is removed only when destroyed, so the list holds
     * created-but-not-destroyed activities.
     */
    val activityStack = mutableListOf<Activity>()

    override fun onCreate() {
        // Placed ahead of super.onCreate so Utils and MMKV are initialised before the base class's
        // own onCreate work.
        Utils.init(this)
        MMKV.initialize(this)
        super.onCreate()
        L.debug("oncreate")
        registerActivityLifecycle()
    }

    private fun registerActivityLifecycle() {
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityStack.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                mActivityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                mActivityCount--
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityStack.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun isAppForeground(): Boolean {
        return mActivityCount > 0
    }

    /**
     * Returns the most recently created activity still alive, which need not be the one currently
     * visible; null when none exist.
     */
    fun topActivity() = activityStack.lastOrNull()

    companion object {
        var INSTANCE by Delegates.notNull<IntelligentApplication>()
            private set

    }
}
