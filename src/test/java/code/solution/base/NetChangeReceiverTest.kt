/*
 * Starts NetChangeReceiver with a screen supplier, then reads its static fields by reflection. It
 * checks that they hold only the application context and never the activity.
 */
package code.solution.base

import android.app.Activity
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class NetChangeReceiverTest {
    @Test
    fun aScreenThatStartsTheReceiverIsNotKeptByIt() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The lambda supplies the activity itself, which is the context the receiver must not
        // keep.
        NetChangeReceiver.startReceiver { screen }
        try {
            // What the receiver keeps after the screen goes: the application alone.
            fun kept(name: String) = NetChangeReceiver::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
            assertSame(app, kept("sAppContext"))
            assertSame(app, (kept("sContext") as CustomContext).appContext)
        } finally {
            // stop runs in finally so the receiver's static state does not carry into other tests.
            NetChangeReceiver.stop()
        }
    }
}
