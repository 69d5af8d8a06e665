/*
 * Sizes an ImageView from a loaded bitmap according to a scale marker in the URL. setImageUrl
 * parses the marker into mMultiOfRawImage, then asks the configured loader for a bitmap.
 * handleWidthAndHeight divides the bitmap size by that multiple, converts dp to pixels and writes
 * the result into WRAP_CONTENT dimensions. If the view has no layout params yet, it waits until
 * the view is attached.
 */
package code.solution.widget.imageview

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.request.target.ImageViewTarget

class FlyImageViewHelper private constructor(private val mImageView: ImageView) {

    private var mMultiOfRawImage: Int = 0
    private var mOnImageLoadedListener: OnImageLoadedListener? = null
    private var mAttachListener: View.OnAttachStateChangeListener? = null

    interface OnImageLoadedListener {
        fun onImageLoaded(width: Int, height: Int)
    }

    fun setImageUrl(url: String) {
        // 提前定位：从URL找到 @?x 标记
        // 默认为两倍图
        mMultiOfRawImage = 2

        try {
            val ss = url.split("@")
            if (ss.size >= 2) {
                val tmp = ss[1].split(".")[0]
                mMultiOfRawImage = tmp.substring(0, tmp.length - 1).toInt()
            }
        } catch (e: Throwable) {
            Log.e(javaClass.name, "", e)
        }

        // 加载图片
        FlyImageConfig.imageLoader?.loadImage(url, mImageView, object : ImageViewTarget<Bitmap>(mImageView) {
            override fun setResource(resource: Bitmap?) {
                resource?.let { handleWidthAndHeight(it) }
            }
        })
    }

    /**
     * 处理ImageView的宽高
     */
    private fun handleWidthAndHeight(loadedImage: Bitmap) {
        val lp = mImageView.layoutParams
        if (lp != null) {
            val height = loadedImage.height
            val width = loadedImage.width

            // For example, a 300 by 600 bitmap at @3x gives 100 by 200 dp; at density 2.0 that
            // becomes 200 by 400 px. Only WRAP_CONTENT sides change, and the listener receives the
            // final layout values, fixed sizes included.
            val h = (height / mMultiOfRawImage.toDouble()).toInt()
            val w = (width / mMultiOfRawImage.toDouble()).toInt()

            mImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = h.dip2px
            }
            if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.width = w.dip2px
            }
            mImageView.layoutParams = lp
            if (mOnImageLoadedListener != null) {
                mOnImageLoadedListener!!.onImageLoaded(lp.width, lp.height)
            }
        } else {
            /**make sure the layoutParams of imageView is after Attached to window*/
            mAttachListener?.let { mImageView.removeOnAttachStateChangeListener(it) }
            val listener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    if (mAttachListener === this) mAttachListener = null
                    handleWidthAndHeight(loadedImage)
                }

                override fun onViewDetachedFromWindow(v: View) {

                }
            }
            mAttachListener = listener
            mImageView.addOnAttachStateChangeListener(listener)
        }
    }

    private val Int.dip2px: Int
        get() {
            val scale = mImageView.resources.displayMetrics.density
            return (this * scale + 0.5f).toInt()
        }

    companion object {

        fun of(imageView: ImageView) = FlyImageViewHelper(imageView)
    }

    fun setOnImageLoadedListener(listener: OnImageLoadedListener) {
        mOnImageLoadedListener = listener
    }
}
