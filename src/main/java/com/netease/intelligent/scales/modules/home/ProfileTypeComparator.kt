/*
 * Orders equip users so that those whose profile userType is 1 come first, then by ascending
 * primaryId.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.kernel.store.entry.EquipUser
import java.util.Comparator

object ProfileTypeComparator : Comparator<EquipUser> {

    override fun compare(left: EquipUser, right: EquipUser): Int {
        val leftProfile = left.userProfileRelation.target
        val rightProfile = right.userProfileRelation.target
        if (leftProfile.userType == 1 && rightProfile.userType != 1) {
            return -1
        } else if (rightProfile.userType == 1 && leftProfile.userType != 1) {
            return 1
        }
        // Within the same group the order falls back to primaryId; for example, ids 5 and 3 return
        // 1, which puts 3 first.
        return if (left.primaryId < right.primaryId) -1 else if (left.primaryId == right.primaryId) 0 else 1
    }

}
