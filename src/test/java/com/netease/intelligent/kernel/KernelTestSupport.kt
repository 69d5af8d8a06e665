package com.netease.intelligent.kernel

import android.app.Activity
import android.content.Intent
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.presenter.EquipStatusPresenter
import com.netease.loginapi.URSdk
import io.reactivex.Observable
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.AppServer

/**
 * The kernel started the way the app starts it, against the stand-in server. The server and the
 * kernel's objects live as long as the test sandbox, so each start begins signed out with an
 * empty server.
 */
object KernelTestSupport {

    fun start(): AppServer {
        MainPosts.install()
        val server = AppServer.start()
        code.solution.base.BaseApplication.finishAllActivities()
        if (Hub.isInstalled(Kernel::class)) Hub.uninstall(Kernel::class)
        // As in a new process, equipment status is fetched afresh (the uninstall only stops the cache's listeners).
        EquipStatusPresenter::class.java.getDeclaredField("mHaveGetData").apply { isAccessible = true }.setBoolean(null, false)
        com.netease.intelligent.kernel.auth.Auth.clearCache(RuntimeEnvironment.getApplication() as code.solution.base.CustomContext)
        if (com.netease.loginapi.SdkEnvironment.getInstance().context != null) com.netease.loginapi.NEConfig.clearLoginData()
        // as signing out leaves it: no Tuya home id of an earlier account kept
        com.netease.intelligent.base.framework.SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication() as code.solution.base.CustomContext).remove("TUYA_HOME_ID")
        Hub.install(Kernel::class)
        ShadowLooper.idleMainLooper()
        return server
    }

    /**
     * LiveData hands a value posted from another thread to the main looper, and takes no other posted value
     * until that runs. Robolectric empties the looper between tests, so a post that was still queued would
     * leave the app's LiveData (held by its managers for the process) deaf for the tests after: such posts are
     * queued again.
     */
    private object MainPosts : androidx.arch.core.executor.TaskExecutor() {
        private val queued = java.util.Collections.synchronizedSet(LinkedHashSet<Runnable>())
        private val disk = java.util.concurrent.Executors.newCachedThreadPool()

        fun install() {
            androidx.arch.core.executor.ArchTaskExecutor.getInstance().setDelegate(this)
            synchronized(queued) { queued.toList() }.forEach { post(it) }
        }

        private fun post(r: Runnable) {
            android.os.Handler.createAsync(android.os.Looper.getMainLooper()).post { if (queued.remove(r)) r.run() }
        }

        override fun executeOnDiskIO(r: Runnable) = disk.execute(r)
        override fun isMainThread() = android.os.Looper.getMainLooper().isCurrentThread
        override fun postToMainThread(r: Runnable) {
            if (queued.add(r)) post(r)
        }
    }

    /** Runs the main looper until the condition holds (other threads answer meanwhile). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // the looper's clock moves with the real one, so what the app posts delayed runs as on a device
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** The first value, running the main looper meanwhile (answers come back on it). */
    fun <T> Observable<T>.await(): T {
        val observer = test()
        waitFor { observer.valueCount() > 0 || observer.errorCount() > 0 || observer.isTerminated }
        observer.assertNoErrors()
        return observer.values().first()
    }

    /** The activity the app last started, created and resumed. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launched(type: Class<T>): T {
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(intent.component!!.className, intent.component!!.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs in through the phone-login calls with a code the sign-in stand-in issued. */
    fun phoneSignIn(phone: String = "13800000000") {
        val context = RuntimeEnvironment.getApplication() as code.solution.base.CustomContext
        com.netease.intelligent.kernel.auth.Auth.acquireSmsCode(context, phone).blockingFirst()
        com.netease.intelligent.kernel.auth.Auth.phoneLogin(context, phone, URSdk.smsCodeFor(phone)).blockingFirst()
    }
}
