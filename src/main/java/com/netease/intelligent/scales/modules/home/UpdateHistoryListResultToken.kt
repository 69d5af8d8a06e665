/*
 * Gson type token that keeps EquipDataResult's type available at runtime.
 */
package com.netease.intelligent.scales.modules.home

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.scales.model.EquipDataResult

class UpdateHistoryListResultToken : TypeToken<EquipDataResult>()
