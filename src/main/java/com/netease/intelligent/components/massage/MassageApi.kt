/*
 * Massage device API that adds nothing beyond EquipComponentApi's home and bind calls.
 */
package com.netease.intelligent.components.massage

import com.netease.intelligent.components.EquipComponentApi

interface MassageApi : EquipComponentApi
