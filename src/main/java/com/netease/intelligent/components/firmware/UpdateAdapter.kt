/*
 * Serializable base whose onUpdate receives a firmware's version, release time, url, total length
 * and sign, then reports progress, failure or success through UpdateHandler.
 */
package com.netease.intelligent.components.firmware

import java.io.Serializable

abstract class UpdateAdapter : Serializable {

    abstract fun onUpdate(version: String, releaseTime: Long, url: String, totalLength: Long, sign: String, updateHandler: UpdateHandler)

    /**
     * 升级处理
     */
    interface UpdateHandler {
        fun changProgress(progress: Int, message: String? = null)

        fun updateFail(message: String? = null)

        fun updateSuccess(message: String? = null)
    }

}
