/*
 * Plain holder for a nullable url, which Gson can fill by reflection.
 */
package com.netease.intelligent.kernel.util.model

class UploadResponse {
    val url: String? = null
}
