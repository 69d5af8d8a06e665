package com.netease.intelligent.host

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.netease.intelligent.kernel.KernelTestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens the host opens, followed the way the app opens them. */
object HostTestSupport {

    /** Waits until the app starts an activity of [type] (skipping others started meanwhile) and opens it. */
    fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type, startedIntent(type)).setup().get()

    /** Waits until the app starts an activity of [type] (skipping others started meanwhile); its intent. */
    fun startedIntent(type: Class<*>): Intent {
        var intent: Intent? = null
        KernelTestSupport.waitFor {
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { if (it.component?.className == type.name) intent = it }
            intent != null
        }
        return intent!!
    }

    /** Every view under [root] of [type], depth first. */
    fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)!!) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())
}
