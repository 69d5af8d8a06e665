/*
 * Message routed through Push: flowMsgType matches type and subtype, then decodes the payload JSON
 * text.
 */
package com.netease.intelligent.kernel.push

data class PushGenericMessage(
    var type: Int = 0,
    var subtype: Int = 0,
    var payload: String? = null
)
