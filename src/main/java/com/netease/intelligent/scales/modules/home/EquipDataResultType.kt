/*
 * Gson type token subclass that captures EquipDataResult as a Type for deserialization.
 */
package com.netease.intelligent.scales.modules.home

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.scales.model.EquipDataResult

class EquipDataResultType : TypeToken<EquipDataResult>()
