/*
 * Checks the millisecond countdown manager, which keeps tasks grouped under a context object. Each
 * task ticks with its remaining time and finishes with the parameter it was added with, and all of
 * a context's tasks stop when that context is removed. The manager comes from getInstance and can
 * be shared between tests, so each test removes its context at the end. Time is advanced by
 * sleeping and idling the main looper together in small steps.
 */
package code.solution.util.timer

import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class TimerManagerTest {

    private open class Recorder : ITimerTask {
        val ticks = mutableListOf<Long>()
        var finished: Any? = null
        override fun onTick(millisecond: Long, requestParam: Any?) {
            ticks.add(millisecond)
        }

        override fun onFinish(requestParam: Any?) {
            finished = requestParam
        }
    }

    /** The tasks count down on the wall clock, the shared tick runs on the main looper: both move here. */
    private fun run(millis: Long) {
        // The step count uses integer division by 20 ms: run(100) makes 5 steps, and run(150)
        // would make 7, dropping the 10 ms remainder.
        repeat((millis / 20).toInt()) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun sharedCountdownsTickFinishAndStopWithTheirContext() {
        val manager = MilliSecondTimerManager.getInstance()
        val screen = object : ITimerContext {}
        val other = object : ITimerContext {}
        val short = Recorder()
        val long = Recorder()
        val stopped = Recorder()
        manager.addTimerTask(screen, short, 150, "sms")
        manager.addTimerTask(screen, long, 60_000, null)
        manager.addTimerTask(other, stopped, 60_000, null)

        run(100)
        manager.removeTimerTasks(other)
        // The ticks are counted at the moment of removal; the 300 ms that follow must add none.
        val stoppedTicks = stopped.ticks.size
        run(300)

        assertEquals("sms", short.finished)
        assertEquals(0L, short.ticks.last())
        assertFalse(manager.existTimerTask(screen, short))
        assertTrue(manager.existTimerTask(screen, long))
        // At least 300 ms of the 400 have run on the 60 s task, so its last tick lies between 1
        // and 59,700 and it has not finished.
        assertTrue(long.ticks.last() in 1..59_700)
        assertEquals(null, long.finished)
        assertEquals(stoppedTicks, stopped.ticks.size)
        manager.removeTimerTasks(screen)
    }

    @Test
    fun aCountdownRestartedFromItsOwnFinishRunsAgain() {
        val manager = MilliSecondTimerManager.getInstance()
        val screen = object : ITimerContext {}
        val sms = object : Recorder() {
            override fun onFinish(requestParam: Any?) {
                super.onFinish(requestParam)
                // The guard limits the restart to once: the second finish carries "again" and adds
                // nothing, and run(500) leaves room for both 150 ms countdowns.
                if (requestParam == "sms") manager.addTimerTask(screen, this, 150, "again")
            }
        }
        manager.addTimerTask(screen, sms, 150, "sms")

        run(500)

        assertEquals("again", sms.finished)
        manager.removeTimerTasks(screen)
    }

    @Test(expected = TimerException::class)
    fun aTaskNeedsAContext() {
        MilliSecondTimerManager.getInstance().addTimerTask(null, Recorder(), 100, null)
    }
}
