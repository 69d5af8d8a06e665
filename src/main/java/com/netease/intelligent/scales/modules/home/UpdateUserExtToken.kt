/*
 * Gson type token that keeps EquipUserExt's type available at runtime.
 */
package com.netease.intelligent.scales.modules.home

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.scales.model.EquipUserExt

class UpdateUserExtToken : TypeToken<EquipUserExt>()
