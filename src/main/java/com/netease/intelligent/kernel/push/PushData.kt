/*
 * Wrapper that CustomPushEvent binds the "android" JSON field to; payload stays null when absent.
 */
package com.netease.intelligent.kernel.push

data class PushData(var payload: PushPayload? = null)
