/*
 * Carries a callback name, its result code and its value to EventBus subscribers.
 */
package com.netease.intelligent.hybrid.bridge

import androidx.annotation.Keep

@Keep
class BridgeEvent(val callback: String, val code: Int, val result: Any?)
