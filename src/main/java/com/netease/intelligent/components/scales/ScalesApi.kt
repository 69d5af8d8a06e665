/*
 * Scales API type that adds no members beyond EquipComponentApi.
 */
package com.netease.intelligent.components.scales

import com.netease.intelligent.components.EquipComponentApi

interface ScalesApi : EquipComponentApi
