/*
 * Exposes L's exception method as a Throwable handler through delegation.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.base.util.L

internal class ExceptionReference(
    private val receiver: L
) : (Throwable) -> Unit by receiver::exception
