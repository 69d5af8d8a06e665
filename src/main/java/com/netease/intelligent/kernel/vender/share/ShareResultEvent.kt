/*
 * Holds a share result code and an optional description.
 */
package com.netease.intelligent.kernel.vender.share

class ShareResultEvent (val resultCode: Int, val desc: String? = null)
