/*
 * Implements the SDK's image loader with Glide: asynchronous loads go into an ImageLoadTarget that
 * reports back to the SDK listener, while synchronous loads return null.
 */
package com.netease.intelligent.kernel.qiyu

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader

class QiyuUnicornImageLoader(private val context: Context) : UnicornImageLoader {
    private val TAG = "UILImageLoader"

    override fun loadImage(uri: String, width: Int, height: Int, loadListener: ImageLoaderListener?) {
        Glide.with(context).asBitmap().load(uri).apply {
            // Resize only when both sizes are positive; for example, 0 by 200 skips override.
            if (width > 0 && height > 0) {
                override(width, height)
            }
            // Inside apply the receiver is the request builder, so into starts the load with any
            // override applied.
            into(ImageLoadTarget(loadListener))
        }
    }

    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        return null
    }

}
