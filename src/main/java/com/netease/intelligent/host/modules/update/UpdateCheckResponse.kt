package com.netease.intelligent.host.modules.update

/**
 * The answer of the app version check (appver): the newest version, its notes and where to
 * download it; force asks for the update without a way to skip it.
 */
class UpdateCheckResponse {
    var force: Boolean = false
    var url: String? = null
    var title: String? = null
    var desc: String? = null
    var version: String? = null
}
