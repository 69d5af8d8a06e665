/*
 * First-level category; the defaults, id -1 and an empty name, mean none is set.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class ProductCategory(
    val id: Int = -1,
    val name: String = ""
) : Serializable
