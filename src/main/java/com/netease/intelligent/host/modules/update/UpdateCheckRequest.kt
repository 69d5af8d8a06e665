/*
 * Request fields for an update check; UpdateService.check sends them via toMap().
 */
package com.netease.intelligent.host.modules.update

import com.netease.intelligent.kernel.network.BaseRequest

class UpdateCheckRequest : BaseRequest() {
    var cver = 0
    var p: String? = null
    var sdk = 0
    var source: String? = null
}
