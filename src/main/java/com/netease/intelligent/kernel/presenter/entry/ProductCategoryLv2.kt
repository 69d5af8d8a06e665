/*
 * Second-level category with an icon; id -1 and empty strings are the unset defaults.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class ProductCategoryLv2(
    val id: Int = -1,
    val name: String = "",
    val icon: String = ""
) : Serializable
