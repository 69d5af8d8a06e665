package com.netease.intelligent.kernel.presenter.entry

import com.netease.intelligent.kernel.store.equip.entity.EquipStatusEnum

/**
 * One row of the equipment list as the status presenter keeps it.
 */
class EquipStatus(val id: String = "", var status: EquipStatusEnum = EquipStatusEnum.OFF_LINE)
