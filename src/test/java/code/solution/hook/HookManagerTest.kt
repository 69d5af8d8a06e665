/*
 * Checks that HookManager loads the hook classes named in the application's meta-data and forwards
 * lifecycle and login calls to them. RecordingHook appends each callback it receives to a shared
 * list. The test registers it alongside an unknown class name, resets the singleton by reflection,
 * then calls the manager. The expected list shows that the unknown name is skipped and that
 * activityOnCreate adds no entry, since RecordingHook implements no activity hook.
 */
package code.solution.hook

import android.content.Context
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A hook as a third-party SDK would declare one in the manifest's meta-data. */
class RecordingHook : ApplicationHook, AuthHook {
    override fun applicationOnCreate(context: Context) {
        calls.add("create")
    }

    override fun applicationOnTerminate(context: Context) {
        calls.add("terminate")
    }

    override fun authOnLogin(context: Context, userId: Long) {
        calls.add("login $userId")
    }

    override fun authOnLogout(context: Context) {
        calls.add("logout")
    }

    companion object {
        /**
         * The list is shared by every instance, so the test clears it before use.
         */
        val calls = mutableListOf<String>()
    }
}

/** A library piece on its own: a plain Application, so no app start touches the hooks meanwhile. */
@RunWith(AppTestRunner::class)
@Config(application = android.app.Application::class)
class HookManagerTest {

    @Test
    fun hooksNamedInTheManifestGetTheirCallbacks() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        info.metaData.putString("code.solution.hook.1", RecordingHook::class.java.name)
        info.metaData.putString("code.solution.hook.2", "code.solution.hook.NoSuchHook")
        // Clears the cached singleton so getInstance reads the changed meta-data again.
        HookManager::class.java.getDeclaredField("sHookManager").apply { isAccessible = true }.set(null, null)
        RecordingHook.calls.clear()

        val manager = HookManager.getInstance(app)
        manager.applicationOnCreate(app)
        manager.activityOnCreate(app)
        manager.authOnLogin(app, 42)
        manager.authOnLogout(app)

        assertEquals(listOf("create", "login 42", "logout"), RecordingHook.calls)
    }
}
