/*
 * On click, reads the firmware at the given URL in two ranges from offset 0, reads the whole file,
 * and logs both range results.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.util.L
import com.netease.intelligent.hybrid.base.FirmwareAdapter

internal class PartReadFileClickListener(private val webFirmwareAdapter: FirmwareAdapter, private val url: String) : View.OnClickListener {
    override fun onClick(v: View) {
        val results = webFirmwareAdapter.read(url, 0, 1000)
        // The length asked for is five more than the reported firmware length: a length of 100
        // gives a read of 0 to 105.
        val results2 = webFirmwareAdapter.read(url, 0, 5 + webFirmwareAdapter.readFirmwareLength(url))
        webFirmwareAdapter.readFile(url)
        L.error(String.format("results = %s, results2 = %s", results, results2))
    }
}
