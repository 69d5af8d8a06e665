/*
 * Exception subclassing HubException that carries an optional message, null by default.
 */
package com.netease.intelligent.hub

class ComponentException(message: String? = null) : HubException(message)
