/*
 * Unchecked exception that carries only a message and no other data.
 */
package com.netease.intelligent.kernel.bind.util

class BleConnectException(message: String) : RuntimeException(message)
