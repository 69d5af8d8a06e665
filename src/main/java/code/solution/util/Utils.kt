/*
 * Holds one process-wide Context that init sets and getAppContext returns; it stays null until
 * init has been called.
 */
package code.solution.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
class Utils private constructor() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var sContext: Context? = null

        /**
         * 初始化工具类
         *
         * @param context 上下文
         */
        @JvmStatic
        fun init(context: Context) {
            // Replaces any earlier value, and the Context passed is kept for as long as the
            // process lives.
            sContext = context
        }

        /**
         * 获取ApplicationContext
         *
         * @return ApplicationContext
         */
        fun getAppContext(): Context? {
            return sContext
        }
    }
}
