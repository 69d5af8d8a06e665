/*
 * Router API type that adds no members beyond EquipComponentApi.
 */
package com.netease.intelligent.components.router

import com.netease.intelligent.components.EquipComponentApi

interface RouterApi : EquipComponentApi
