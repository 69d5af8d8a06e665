/*
 * Serializable model for the OTA status response, holding one MCU status code compared against the
 * companion constants.
 */
package com.netease.intelligent.firmware.model

import java.io.Serializable

class OtaResponse : Serializable {

    var mcuStatus: Int = 0

    companion object {

        /**
         * 正常状态
         */
        const val Status_Normal = 0

        /**
         * 升级中状态
         */
        const val Status_Updating = 1

    }
}
