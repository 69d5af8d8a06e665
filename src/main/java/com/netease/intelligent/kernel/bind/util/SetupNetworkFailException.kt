package com.netease.intelligent.kernel.bind.util

/**
 * Carries only a numeric code; the message is always null.
 */
class SetupNetworkFailException(val code: Int) : RuntimeException()
