/*
 * A click handler that hands its fixed url to the firmware adapter, then starts that adapter, on
 * every click with no checks.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.hybrid.base.FirmwareAdapter

internal class OpenFileClickListener(private val webFirmwareAdapter: FirmwareAdapter, private val url: String) : View.OnClickListener {
    override fun onClick(v: View) {
        // On each click, openFile(url) runs before start().
        webFirmwareAdapter.openFile(url)
        webFirmwareAdapter.start()
    }
}
