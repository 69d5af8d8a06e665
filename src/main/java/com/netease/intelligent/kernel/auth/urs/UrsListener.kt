/*
 * Callback pair that UrsService's wrapper calls on SDK success or error.
 */
package com.netease.intelligent.kernel.auth.urs

interface UrsListener {
    fun success()
    fun error(code: Int, description: String?)
}
