/*
 * Error-recovery function for page refreshes. A NoResponseException becomes an empty EquipData
 * list, while any other throwable is rethrown so the stream still fails with it.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.base.bluetooth.exception.NoResponseException
import com.netease.intelligent.kernel.store.entry.EquipData

import io.reactivex.functions.Function

internal object RefreshPagesNoResponseHandler : Function<Throwable, List<EquipData>> {
    override fun apply(throwable: Throwable): List<EquipData> {
        if (throwable is NoResponseException) {
            return emptyList()
        } else {
            throw throwable
        }
    }
}
