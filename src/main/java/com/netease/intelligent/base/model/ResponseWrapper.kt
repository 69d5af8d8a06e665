/*
 * Holds a response's status code, optional error text, result payload and display hints; isOk
 * treats code 0 as success, and the companion constants name the toast and dialog values of
 * showType.
 */
package com.netease.intelligent.base.model

import code.solution.widget.dialog.FlyAlertItem

data class ResponseWrapper<out T>(
    val code: Int = 0,
    val errorMsg: String? = null,
    val result: T? = null,
    val showType: Int? = null,
    val alertInfo: FlyAlertItem? = null,

    var rawResult: Any? = null
) : Cloneable {

    constructor(code: Int, result: T) : this(code = code, result = result, errorMsg = null)

    constructor(result: T) : this(code = 0, result = result, errorMsg = null)

/**
 * The copy is built through the constructor, so its rawResult starts as null.
 */
public override fun clone(): ResponseWrapper<T> {
        return ResponseWrapper(code, errorMsg, result, showType, alertInfo)
    }

    fun isOk(): Boolean {
        return code == 0
    }

    companion object {
        const val SHOW_TYPE_TOAST = 0
        const val SHOW_TYPE_DIALOG = 1
    }
}
