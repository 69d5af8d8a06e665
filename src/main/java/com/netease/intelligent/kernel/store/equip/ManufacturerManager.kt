/*
 * Exposes Manufacturer records through BaseManager, with ManufacturerService as the local service.
 * It adds no members of its own.
 */
package com.netease.intelligent.kernel.store.equip

import com.netease.intelligent.kernel.store.database.BaseManager
import com.netease.intelligent.kernel.store.entry.Manufacturer
import com.netease.intelligent.kernel.store.equip.local.ManufacturerService

object ManufacturerManager : BaseManager<Manufacturer>(localService = ManufacturerService)
