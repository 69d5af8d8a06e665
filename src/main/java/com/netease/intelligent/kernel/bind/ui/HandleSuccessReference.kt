/*
 * Delegates to WifiBindActivity.handleSuccess so the code can pass it around as an Equip consumer.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.kernel.store.entry.Equip

internal class HandleSuccessReference(
    private val receiver: WifiBindActivity
) : (Equip) -> Unit by receiver::handleSuccess
