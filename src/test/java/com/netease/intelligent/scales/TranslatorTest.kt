/*
 * Checks that a profile weight of 65400 g becomes 654 on the scale's object and converts back to
 * 65400.
 */
package com.netease.intelligent.scales

import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.translator.UserProfileObjectEntryTranslator
import org.junit.Assert.assertEquals
import org.junit.Test

class TranslatorTest {
    @Test
    fun aProfileGoesToTheScaleInTenthsOfAKilogram() {
        val scale = UserProfileObjectEntryTranslator.toObject(UserProfile().apply { weight = 65400; height = 1700; birthday = null })
        assertEquals(654, scale.weight)
        assertEquals(65400, UserProfileObjectEntryTranslator.toEntity(scale).weight)
    }
}
