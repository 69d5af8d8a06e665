/*
 * Checks how Entry.go routes a url by its scheme, and how BaseEntry starts activities and passes
 * results back. The hybrid module is replaced by a RecordingHybridApi, which keeps the last urls
 * it was given. installHybrid puts an entry for it into Hub's private installed list through
 * reflection and registers the recorder as HybridApi. tearDown undoes both and destroys every
 * RestoreFactoryActivity that screen() built. Https links are expected to reach showWeb, nitbridge
 * links go, and other schemes an ACTION_VIEW intent started from the host activity.
 */
package com.netease.intelligent.hub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import code.solution.base.annotation.AuthActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.ActionSheetActivity
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.Component
import com.netease.intelligent.components.hybrid.Hybrid
import com.netease.intelligent.components.hybrid.HybridApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class EntryTest {

    /**
     * Marked with AuthActivity so that BaseEntry.startActivity refuses it with
     * START_ACTIVITY_CODE_NEED_LOGIN, since this test never signs in.
     */
    @AuthActivity
    class AccountActivity : Activity()

    /** Records what the router hands to the hybrid module. */
    class RecordingHybridApi : HybridApi {
        /**
         * Set by showWeb. The first test expects https urls to land here.
         */
        var shownUrl: String? = null
        /**
         * Set by go. nitbridge urls are expected to land here, and go returns CODE_OK so that
         * Entry.go can pass that code back.
         */
        var routedUrl: String? = null
        override fun showWeb(context: Context, url: String, barColor: Int?) { shownUrl = url }
        /**
         * The calls that no test checks do nothing.
         */
        override fun showSimpleWeb(context: Context, url: String) = Unit
        override fun showWifiConfigHelp(productId: Int, equipSn: String) = Unit
        override fun showWebEquip(context: Context, url: String, title: String, productId: Int, barColor: Int?) = Unit
        override fun go(activity: Activity, url: String): Int {
            routedUrl = url
            return BaseEntry.CODE_OK
        }
    }

    /**
     * JUnit builds a new EntryTest for each test, so each test gets its own recorder and sees no
     * urls left from another test.
     */
    private val hybrid = RecordingHybridApi()

    /** The hybrid module's own life class is not in this build: its descriptor is marked installed with the recording API. */
    private fun installHybrid() {
        // Fills Hub's private list directly instead of calling Hub.install, so no life class is
        // looked up. The list is read as ArrayList<Any> because its element type is reached here
        // only through reflection.
        @Suppress("UNCHECKED_CAST")
        val installed = Hub::class.java.getDeclaredField("mInstalledComponentList")
            .apply { isAccessible = true }.get(Hub) as ArrayList<Any>
        // Picks the nested InstalledComponent constructor that takes four parameters. The call
        // below passes the Hybrid KClass, the component, null and 1 in that order, so it must
        // match how Hub declares that constructor.
        val ctor = Class.forName(Hub::class.java.name + "\$InstalledComponent").declaredConstructors
            .first { it.parameterCount == 4 }.apply { isAccessible = true }
        val component: Component = Hybrid()
        installed.add(ctor.newInstance(Hybrid::class, component, null, 1))
        // With the recorder registered, the router's calls on HybridApi land in it, as the
        // assertions below check.
        Hub.registerApi(HybridApi::class, hybrid)
    }

    /**
     * Controllers of every activity that screen() built, kept so that tearDown can take each one
     * through pause, stop and destroy.
     */
    private val screens = ArrayList<ActivityController<RestoreFactoryActivity>>()

    /**
     * setup() takes the activity through create, start and resume before get() returns it.
     */
    private fun screen() = Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().also { screens.add(it) }.get()

    @After
    fun tearDown() {
        // Ends every screen built in the test, then takes the Hybrid entry and the recorder out of
        // the Hub object, which the other tests share.
        screens.forEach { it.pause().stop().destroy() }
        Hub.uninstall(Hybrid::class)
        Hub.unregisterApi(HybridApi::class)
    }

    @Test
    fun goRoutesByScheme() {
        installHybrid()
        val activity = screen()

        // An https url goes to showWeb, and Entry.go returns CODE_OK.
        assertEquals(BaseEntry.CODE_OK, Entry.go(activity, "https://example.com/help"))
        assertEquals("https://example.com/help", hybrid.shownUrl)

        // A nitbridge url goes to HybridApi.go, and the CODE_OK it returns comes back from
        // Entry.go.
        assertEquals(BaseEntry.CODE_OK, Entry.go(activity, "nitbridge://router/home"))
        assertEquals("nitbridge://router/home", hybrid.routedUrl)

        // Anything else goes to whatever app views it.
        val app = RuntimeEnvironment.getApplication()
        // Robolectric's package manager resolves only the intents it has been told about, so a
        // handler for ACTION_VIEW of this exact uri is added first.
        val dialer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "Dialer" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")), dialer)
        // The return code is not checked here. Only the intent that was started is checked.
        Entry.go(activity, "tel:10086")
        // Started from the root activity of the app.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("tel:10086", started.dataString)
    }

    @Test
    fun startActivityHoldsBackLoginScreensAndDeliversResults() {
        val app = RuntimeEnvironment.getApplication()
        // Nothing is started for the AuthActivity class, as the null next intent on the next line
        // shows.
        assertEquals(BaseEntry.START_ACTIVITY_CODE_NEED_LOGIN, BaseEntry.startActivity(AccountActivity::class.java))
        assertNull(shadowOf(app).nextStartedActivity)
        // An activity without the annotation is started from the application context, so its
        // intent is read from the application's shadow, not from an activity's.
        assertEquals(BaseEntry.START_ACTIVITY_CODE_OK, BaseEntry.startActivity(ActionSheetActivity::class.java))
        assertEquals(ActionSheetActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val host = screen()
        var result: Pair<Int, String?>? = null
        // The callback is expected to receive the result code and data that the started activity
        // returns.
        BaseEntry.startActivityForResult(host, Intent(host, ActionSheetActivity::class.java), object : BaseEntry.Companion.ResultCallback {
            override fun onResult(resultCode: Int, data: Intent?) {
                result = resultCode to data?.getStringExtra("picked")
            }
        })
        // Takes the request that startActivityForResult sent. receiveResult finds that request by
        // its intent, so the result is delivered to the same request and the callback runs.
        val request = shadowOf(host).nextStartedActivityForResult
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("picked", "b"))
        assertEquals(Activity.RESULT_OK to "b", result)
    }
}
