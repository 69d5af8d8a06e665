package code.solution.base

import android.app.Activity
import android.content.ContextWrapper
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NetChangeReceiverTest {
    @Test
    fun aScreenThatStartsTheReceiverIsNotWhatItIsRegisteredOn() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        NetChangeReceiver.startReceiver { screen }
        try {
            val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is NetChangeReceiver.MyNetChangeReceiver }
            assertSame((app as ContextWrapper).baseContext, registered.context)
        } finally {
            NetChangeReceiver.stop()
        }
    }
}
