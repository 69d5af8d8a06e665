/*
 * Wraps a ResponseWrapper as an exception whose message is that response's errorMsg.
 */
package com.netease.intelligent.base.model

class ServerException(val response: ResponseWrapper<*>) : Exception(response.errorMsg)
