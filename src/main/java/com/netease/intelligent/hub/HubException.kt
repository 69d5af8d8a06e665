/*
 * Unchecked base exception for hub failures, with an optional message.
 */
package com.netease.intelligent.hub

open class HubException(message: String? = null) : RuntimeException(message)
