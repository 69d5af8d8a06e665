/*
 * Provides companion-level helpers for starting activities and reading the application context.
 * startActivity looks up the target class and checks it for an AuthActivity annotation that
 * requires login. It launches only when no login is needed, from the root activity when one is
 * available and otherwise from the application context with FLAG_ACTIVITY_NEW_TASK. The
 * result-based launches go through OnResultProxy with request codes drawn from one shared counter.
 * They reduce the proxy's three-argument callback to the two-argument ResultCallback.
 */
package com.netease.intelligent.base.framework

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import code.solution.base.BaseApplication
import code.solution.base.BaseException
import code.solution.base.annotation.AuthActivity

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.OnResultProxy

/**
 * Has no instance members; all behaviour sits in the companion, so subclasses share the same
 * request-code counter.
 */
open class BaseEntry {

    /** The result callback under the name that entries (subclasses) use for it. */
    interface ResultCallback : Companion.ResultCallback

    companion object{
        /**
         * 正常返回
         */
        val CODE_OK = 0

        /**
         * 无法识别的操作
         */
        val CODE_UNKNOW_API = -1

        /**
         * 请求的参数错误
         */
        val CODE_PARAM_ERROR = -2

        /**
         * 未知异常
         */
        val CODE_UNKNOW_ERROR = -999

        val SCHEME_HTTP = "http"

        val SCHEME_HTTPS = "https"

        /**
         * 启动 Activity ,无法确定的状态
         */
        var START_ACTIVITY_CODE_UNKNOW = 0

        /**
         * 启动 Activity ,正常启动
         */
        var START_ACTIVITY_CODE_OK = 1

        /**
         * 启动 Activity ,需要登录
         */
        var START_ACTIVITY_CODE_NEED_LOGIN = 2

        /**
         * Builds an explicit Intent against the application context, so the component class name
         * is always set and the login check below applies.
         */
        fun startActivity(cls: Class<*>): Int {
            val intent = Intent(BaseApplication.getContext(), cls)
            return startActivity(intent)
        }

        /**
         * 启动 Activity
         *
         * @param intent Intent
         * @return int 状态码
         */
        fun startActivity(intent: Intent): Int {
            // An implicit Intent has no component, so cls is null and checkPermission lets the
            // launch proceed.
            val cls = intent.component?.className

            // When this is START_ACTIVITY_CODE_NEED_LOGIN nothing is started and the code is
            // returned, so the caller must handle the login step itself.
            val code = checkPermission(cls)
            if (code == START_ACTIVITY_CODE_OK) {
                var context: Context? = null
                try {
                    context = BaseApplication.getRootActivity()
                } catch (e: BaseException) {
                    L.exception(e)
                }

                // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK
                // on Android, so the flag is added only on this fallback path.
                if (context == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context = BaseApplication.getContext()
                }

                // If no activity resolves for the Intent, nothing is started, yet the method still
                // returns START_ACTIVITY_CODE_OK.
                if (intent.resolveActivity(getContext().packageManager) != null)
                    context!!.startActivity(intent)

            }
            return code
        }

        /**
         * Reads the annotation by reflection on the class name; a class that cannot be loaded is
         * logged and treated as needing no login, and so is a missing annotation or auth set to
         * false.
         */
        private fun checkPermission(cls: String?): Int {
            if (cls != null) {
                try {
                    val clazz = Class.forName(cls)
                    val authActivity = clazz.getAnnotation(AuthActivity::class.java)
                    if (authActivity != null && authActivity.auth)
                        return START_ACTIVITY_CODE_NEED_LOGIN
                } catch (e: ClassNotFoundException) {
                    L.exception(e)
                }

            }
            return START_ACTIVITY_CODE_OK
        }

        fun startActivityForResult(activity: FragmentActivity,clazz: Class<*>,callback: ResultCallback){
            // The proxy's requestCode is dropped; only resultCode and data reach the caller's
            // callback.
            activity.startActivityForResultAsync(clazz,OnResultProxy.ActivityResultCallback{ requestCode: Int, resultCode: Int, data: Intent? ->
                callback.onResult(resultCode,data)
            })
        }


        fun startActivityForResult(activity: FragmentActivity,intent: Intent,callback: ResultCallback){
            activity.startActivityForResultAsync(intent,OnResultProxy.ActivityResultCallback{ requestCode: Int, resultCode: Int, data: Intent? ->
                callback.onResult(resultCode,data)
            })
        }

        fun FragmentActivity.startActivityForResultAsync(clazz: Class<*>, callback: OnResultProxy.ActivityResultCallback) {
            // Each call creates a fresh OnResultProxy bound to this activity and takes a new code
            // from getSelfRequestCode.
            OnResultProxy(this).startActivityForResult(clazz, getSelfRequestCode(), callback)
        }

        fun FragmentActivity.startActivityForResultAsync(intent: Intent, callback: OnResultProxy.ActivityResultCallback) {
            OnResultProxy(this).startActivityForResult(intent, getSelfRequestCode(), callback)
        }

        /**
         * The extension above compiles to a method with the same JVM parameters (activity, intent,
         * callback), so this plain overload needs a distinct JVM name to avoid a signature clash.
         */
        @JvmName("startActivityForResultAsyncOf")
        fun startActivityForResultAsync(activity: FragmentActivity, intent: Intent, callback: OnResultProxy.ActivityResultCallback) =
            activity.startActivityForResultAsync(intent, callback)

        /**
         * Returns the context.
         *
         * @return context
         */
        fun getContext(): Context {
            return BaseApplication.getContext()
        }

        /** The same context, for entries that read it as a property. */
        @get:JvmName("contextValue")
        val context: Context
            get() = getContext()

        /**
         * only for ActivityResult
         *
         * @return int
         */
        fun getSelfRequestCode(): Int {
            // Pre-increments from 600, so the first call returns 601; after 699 the increment
            // gives 700, which resets to 600 and returns it. Codes therefore cycle within
            // 600..699.
            ++requestCode
            if (requestCode >= 700) {
                requestCode = 600
            }
            return requestCode
        }

        /**
         * for startActivityForResult
         */
        fun interface ResultCallback{

            /**
             * 业务回调
             * @param resultCode Int
             * @param data Intent
             */
            fun onResult( resultCode:Int, data: Intent? )
        }

        /**
         * Shared, mutable counter read and written only through getSelfRequestCode.
         */
        private var requestCode = 600
    }



}
