package com.netease.intelligent.kernel.config

import com.netease.intelligent.kernel.network.API

/**
 * H5 pages the app opens: the agreements shown at sign-in and the page a share's QR code links to.
 */
object WebConfig {
    val URL_AGREEMENT_SERVICE = API.HELPER.getH5Host() + "/html/agreement/service.html"
    val URL_AGREEMENT_PRIVACY = API.HELPER.getH5Host() + "/html/agreement/privacy.html"
    val URL_AGREEMENT_SDK = API.HELPER.getH5Host() + "/html/agreement/sdk.html"
    val SHARE_URL = API.HELPER.getH5Host() + "/html/download.html"
}
