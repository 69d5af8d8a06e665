/*
 * HubException subclass whose only state is an optional message, null by default.
 */
package com.netease.intelligent.hub

class ComponentLifeException(message: String? = null) : HubException(message)
