/*
 * Product name, description, image and order links, used as Product.bindConfig; every field
 * defaults to null.
 */
package com.netease.intelligent.kernel.presenter.entry

import java.io.Serializable

data class ProductDetail(
    var productName: String? = null,
    var productDesc: String? = null,
    var productImgUrl: String? = null,
    var productOrderUrl: String? = null
) : Serializable
