/*
 * Checks the two state buttons while they sit in a real window. ImageStateButton enters a loading
 * state on click. It then takes the state that switchOnOff gives it, or returns to its former
 * state if no answer comes within its timeout. RunStateButton loads on click and then shows its
 * success background or returns to the default.
 */
package com.melvevia.widget.button

import androidx.appcompat.app.AppCompatActivity
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class StateButtonTest {
    /**
     * A new activity is built for each test, since JUnit makes a new instance per test method.
     */
    private val app = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** The buttons render by View.post, which runs only once they are in a window. */
    private fun <T : android.view.View> attached(button: T) = button.also {
        app.setContentView(it)
        ShadowLooper.idleMainLooper()
    }

    /**
     * Returns the resource id the current background drawable was created from, as Robolectric
     * records it.
     */
    private fun backgroundId(button: android.view.View) = shadowOf(button.background).createdFromResId

    @Test
    fun imageStateButtonSwitchesWithLoadingAndTimesOut() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.onBackground, "@drawable/dot")
            .addAttribute(R.attr.timeout, "1")
            .build()
        val button = attached(ImageStateButton(app, attrs))
        // Without a state yet, the button shows the default def_bg background.
        assertEquals(R.drawable.def_bg, backgroundId(button))

        button.performClick()
        // While loading, the button is not clickable.
        assertFalse(button.isClickable)
        button.switchOnOff(true)
        ShadowLooper.idleMainLooper()
        assertTrue(button.isOn && button.isClickable)
        assertEquals(R.drawable.dot, backgroundId(button))

        button.performClick()
        assertFalse(button.isClickable)
        // The timeout attribute is 1, and 1500 ms pass on the wall clock before the looper runs,
        // which is long enough for the timeout to lapse.
        Thread.sleep(1500)
        ShadowLooper.idleMainLooper()
        assertTrue("no answer: back to the state it had", button.isOn && button.isClickable)
    }

    @Test
    fun runStateButtonLoadsThenShowsSuccessOrFail() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.successBackground, "@drawable/dot")
            .build()
        val button = attached(RunStateButton(app, attrs))

        button.performClick()
        assertFalse(button.isClickable)
        button.success()
        ShadowLooper.idleMainLooper()
        assertEquals(R.drawable.dot, backgroundId(button))

        button.performClick()
        button.fail()
        ShadowLooper.idleMainLooper()
        assertTrue("no fail animation: straight back to the default", button.isClickable)
        // Without a fail background of its own, the button returns to def_bg.
        assertEquals(R.drawable.def_bg, backgroundId(button))
    }
}
