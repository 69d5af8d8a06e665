/*
 * Hub exception thrown when component dependencies form an install cycle.
 */
package com.netease.intelligent.hub

class LoopDependException(message: String? = null) : HubException(message)
