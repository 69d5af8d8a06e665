/*
 * Exception carrying a numeric code and optional text, both joined into its message.
 */
package com.netease.intelligent.base.model

class UnknownException(val code: Int, val errorMsg: String?) : Exception("code:$code, $errorMsg")
