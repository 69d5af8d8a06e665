/*
 * A Publisher that fails every subscriber at once with ProductInvalidException, signalling that
 * the product is invalid.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.kernel.bind.util.ProductInvalidException
import com.netease.intelligent.kernel.presenter.entry.Product
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber

object ProductNotFoundPublisher : Publisher<Product> {
    override fun subscribe(subscriber: Subscriber<in Product>) {
        subscriber.onError(ProductInvalidException("找不到对应产品号"))
    }
}
