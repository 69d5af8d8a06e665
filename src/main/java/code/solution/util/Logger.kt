package code.solution.util

import android.util.Log

/**
 * Console logging with a level filter. Each line is tagged with the calling class and prefixed
 * with the calling method; [Settings.methodOffset] skips that many wrapper frames (such as L) when
 * finding the caller.
 */
object Logger {

    class Settings internal constructor() {
        internal var methodOffset = 0
        internal var consoleFilter = Log.VERBOSE

        fun methodOffset(offset: Int): Settings = apply { methodOffset = offset }

        /** Only lines at [level] or above reach the console. */
        fun setConsoleFilter(level: Int): Settings = apply { consoleFilter = level }
    }

    private val settings = Settings()

    @JvmStatic
    fun builder(): Settings = settings

    @JvmStatic
    fun verbose(content: String) = log(Log.VERBOSE, null, content)

    @JvmStatic
    fun verbose(tag: String, vararg contents: Any?) = log(Log.VERBOSE, tag, join(contents))

    @JvmStatic
    fun debug(content: String) = log(Log.DEBUG, null, content)

    @JvmStatic
    fun debug(tag: String, vararg contents: Any?) = log(Log.DEBUG, tag, join(contents))

    @JvmStatic
    fun info(content: String) = log(Log.INFO, null, content)

    @JvmStatic
    fun info(tag: String, vararg contents: Any?) = log(Log.INFO, tag, join(contents))

    @JvmStatic
    fun warn(content: String) = log(Log.WARN, null, content)

    @JvmStatic
    fun warn(tag: String, vararg contents: Any?) = log(Log.WARN, tag, join(contents))

    @JvmStatic
    fun error(content: String) = log(Log.ERROR, null, content)

    @JvmStatic
    fun error(tag: String, vararg contents: Any?) = log(Log.ERROR, tag, join(contents))

    @JvmStatic
    fun exception(ex: Throwable) = log(Log.ERROR, null, Log.getStackTraceString(ex))

    private fun join(contents: Array<out Any?>) = contents.joinToString(" ")

    private fun log(level: Int, tag: String?, message: String) {
        if (level < settings.consoleFilter) return
        // Frames: getStackTrace, log, the Logger method, then methodOffset wrappers, then the caller.
        val caller = Thread.currentThread().stackTrace.getOrNull(4 + settings.methodOffset)
        val callerTag = tag ?: caller?.className?.substringAfterLast('.') ?: "Logger"
        val where = caller?.let { "${it.methodName}(${it.fileName}:${it.lineNumber}) " } ?: ""
        Log.println(level, callerTag, where + message)
    }
}
