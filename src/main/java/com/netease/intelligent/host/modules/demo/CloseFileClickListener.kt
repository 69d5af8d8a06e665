/*
 * On click, asks the firmware adapter to close the file at the URL given at construction.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.hybrid.base.FirmwareAdapter

internal class CloseFileClickListener(private val webFirmwareAdapter: FirmwareAdapter, private val url: String) : View.OnClickListener {
    override fun onClick(v: View) {
        webFirmwareAdapter.closeFile(url)
    }
}
