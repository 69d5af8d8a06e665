/*
 * Wraps one nullable item of type T. Because T is declared out, ItemResponse<Sub> passes as
 * ItemResponse<Super>.
 */
package com.netease.intelligent.base.model

class ItemResponse<out T>(
        val item: T?
)
