/*
 * Checks the labels that RepeatMode and DateUtil build from the app's resources, so the expected
 * strings are the Chinese texts those resources hold.
 */
package com.netease.intelligent.base.util

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.model.RepeatMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** Labels that repeat settings and list dates are shown with. */
@RunWith(AppTestRunner::class)
class BaseRulesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun repeatModeLabelsPresetsAndCustomDays() {
        // The code is a weekday bit mask. 0x1f is the low five bits, 0x60 is bits five and six,
        // and 0x7f is all seven. Any other mask is spelled out day by day, as with 0x05, which has
        // bits zero and two set.
        assertEquals("仅一次", RepeatMode.fromCode(0).getTypeString(context))
        assertEquals("工作日", RepeatMode.fromCode(0x1f).getTypeString(context))
        assertEquals("周末", RepeatMode.fromCode(0x60).getTypeString(context))
        assertEquals("每天", RepeatMode.fromCode(0x7f).getTypeString(context))
        assertEquals("每周一、周三", RepeatMode.fromCode(0x05).getTypeString(context))
    }

    @Test
    fun dateLabelsTodayAndYesterday() {
        val now = Calendar.getInstance()
        assertEquals("今天", DateUtil.formatData(context, now))
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        assertEquals("昨天", DateUtil.formatData(context, yesterday))
    }
}
