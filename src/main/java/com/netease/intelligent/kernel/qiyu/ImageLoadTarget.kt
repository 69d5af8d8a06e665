/*
 * Connects a Glide bitmap request to the customer-service SDK's image listener, passing on a
 * loaded bitmap or a generic failure; a null listener means results are dropped.
 */
package com.netease.intelligent.kernel.qiyu

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener

class ImageLoadTarget(
    private val loadListener: ImageLoaderListener?
) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        loadListener?.onLoadComplete(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        loadListener?.onLoadFailed(Throwable("load pic failed"))
    }

    /**
     * No field keeps the bitmap, so clearing has nothing to drop here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
