/*
 * Checks that copyWith, given a new status list (power 0, mode 2), returns a status holding
 * exactly that list, while the old status keeps its single power 1 entry and the two are unequal.
 */
package com.netease.intelligent.kernel.store

import com.netease.intelligent.kernel.store.equip.entity.EquipStatus
import com.netease.intelligent.kernel.store.equip.entity.OperationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class EquipStatusTest {
    @Test
    fun copyWithMergesIntoItsOwnListAndLeavesTheOldStatusAsItWas() {
        val old = EquipStatus(statusList = listOf(OperationStatus("power", 1)))
        val new = old.copyWith(statusList = listOf(OperationStatus("power", 0), OperationStatus("mode", 2)))
        assertEquals(listOf(OperationStatus("power", 0), OperationStatus("mode", 2)), new.statusList)
        assertEquals(listOf(OperationStatus("power", 1)), old.statusList)
        assertNotEquals(old, new)
    }
}
