/*
 * Immutable agreement details: read flag, agreement and privacy-policy ids, title and content.
 */
package com.netease.intelligent.host.modules.user

data class UserGlobalInfo(
    val agreementInfo: AgreementInfo
) {

    data class AgreementInfo(
        val read: Boolean,
        val agreementId: Int,
        val privatePolicyId: Int,
        val title: String,
        val content: String
    )

}
