package com.netease.intelligent.kernel.push

/**
 * Payload of a Device_Status push: status 1 is online, anything else offline.
 */
data class ProductStatusChangeMessage(var equipId: String? = null, var status: Int = 0)
