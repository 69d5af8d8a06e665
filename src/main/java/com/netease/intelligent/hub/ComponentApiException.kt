/*
 * Exception subclassing HubException, with an optional message that defaults to null.
 */
package com.netease.intelligent.hub

class ComponentApiException(message: String? = null) : HubException(message)
