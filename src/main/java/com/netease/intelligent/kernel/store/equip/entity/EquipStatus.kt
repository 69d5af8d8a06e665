package com.netease.intelligent.kernel.store.equip.entity

data class EquipStatus(
    val equipId: String? = null,
    val onlineStatus: EquipStatusEnum = EquipStatusEnum.OFF_LINE,
    val statusText: String? = null,
    val statusList: List<OperationStatus>? = null
) {
    /**
     * A null argument keeps the current value, so no field can be cleared to null through this.
     */
    fun copyWith(
        equipId: String? = null,
        onlineStatus: EquipStatusEnum? = null,
        statusText: String? = null,
        statusList: List<OperationStatus>? = null): EquipStatus
        = EquipStatus(
        equipId = equipId ?: this.equipId,
        onlineStatus = onlineStatus ?: this.onlineStatus,
        statusText = statusText ?: this.statusText,
        // merges the given statuses into the current list by code
        statusList = this.statusList.orEmpty().map { it.copy() }.toMutableList().let { operationStatusList ->
            if (!statusList.isNullOrEmpty()) statusList.forEach {
                val findItem = operationStatusList.find { eachStatus -> eachStatus.code == it.code }
                if (findItem != null) findItem.value = it.value
                else operationStatusList.add(it)
            }

            // Current statuses and items are copied, so this instance keeps its own. Example:
            // current [A=1], given [A=2, B=3] gives [A=2, B=3] and leaves [A=1] as it was.
            operationStatusList
        }
    )
}
