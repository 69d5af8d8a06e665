/*
 * Builds shareable product images. A watermark strip is drawn off-screen from a layout that holds
 * the product name and an optional QR code, and its bottom corners are rounded. The strip is then
 * appended below, or laid over the bottom of, a product picture rescaled to the strip's width. The
 * splice methods always recycle the strip, and they recycle the picture only when asked to.
 */
package com.netease.intelligent.kernel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import code.solution.base.BaseApplication

import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.components.qrcode.QRCode
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.presenter.entry.Product

import java.io.ByteArrayOutputStream

object ImageUtil {
    @Throws(OutOfMemoryError::class)
    fun spliceProductWatermark(context: Context, mode: Int, image: Bitmap, recycle: Boolean, product: Product): Bitmap {
        val wm = getProductWatermark(context, image, product)
        // Mode 0 appends the watermark below the picture, and every other value overlays it.
        return when (mode) {
            0 -> spliceAD(image, wm, recycle)
            else -> spliceAdV2(image, wm, recycle)
        }
    }
    /**
     * 底部拼接广告
     */
    @Throws(OutOfMemoryError::class)
    fun spliceAD(image: Bitmap, headerBgImage: Bitmap?, recycle: Boolean): Bitmap {
        // With no watermark the input comes back unchanged and is not recycled, even when recycle
        // is true.
        if (headerBgImage == null) return image
        val adWidth = headerBgImage.width
        val adHeight = headerBgImage.height
        val srcWidth = image.width
        val srcHeight = image.height
        // The picture is scaled to the watermark's width and keeps its aspect ratio. For example,
        // 1080x1920 under a 720-wide strip becomes 720x1280.
        val srcNewHeight = adWidth * srcHeight / srcWidth
        val margin = UIUtils.dip2px(10)
        val totalHeight = adHeight + srcNewHeight
        // RGB_565 has no alpha, so the white fill shows wherever nothing is drawn.
        val output = Bitmap.createBitmap(adWidth, totalHeight + margin, Bitmap.Config.RGB_565)
        val canvas = Canvas(output)
        canvas.drawColor(BaseApplication.getContext().resources.getColor(R.color.white))
        //画构建侧的商品图
        canvas.drawBitmap(image, Rect(0, 0, srcWidth, srcHeight), Rect(0, 0, adWidth, srcNewHeight), null)
        // The picture is recycled only after it has been copied onto the canvas.
        if (recycle) {
            image.recycle()
        }
        //画广告图
        canvas.drawBitmap(headerBgImage, Rect(0, 0, adWidth, adHeight), Rect(margin, srcNewHeight + margin, adWidth - margin, totalHeight), null)
        // The watermark is recycled whatever recycle says.
        headerBgImage.recycle()
        return output
    }

    /**
     * 在图片底部叠加广告
     */
    fun spliceAdV2(image: Bitmap, headerBgImage: Bitmap?, recycle: Boolean): Bitmap {
        if (headerBgImage == null) return image
        val adWidth = headerBgImage.width
        val adHeight = headerBgImage.height
        val srcWidth = image.width
        val srcHeight = image.height
        val srcNewHeight = adWidth * srcHeight / srcWidth
        // The output is exactly the scaled picture's size, and the watermark adds no height.
        val output = Bitmap.createBitmap(adWidth, srcNewHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(output)
        //画构建侧的商品图
        canvas.drawBitmap(image, Rect(0, 0, srcWidth, srcHeight), Rect(0, 0, adWidth, srcNewHeight), null)
        if (recycle) {
            image.recycle()
        }
        val margin = UIUtils.dip2px(10)
        //画广告图
        canvas.drawBitmap(headerBgImage, Rect(0, 0, adWidth, adHeight), Rect(0, srcNewHeight - adHeight - margin, adWidth, srcNewHeight - margin), null)
        headerBgImage.recycle()
        return output
    }

    /**
     * 压缩图片
     */
    fun compress(bitmap: Bitmap, quality: Int, maxWidth: Int, maxHeight: Int): Bitmap {
        val baos = ByteArrayOutputStream()
        //把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)

        val options = BitmapFactory.Options()

        // Each ratio is rounded down and raised by one. For example, 3000x2000 with 1080x1080
        // limits gives max(3, 2) = 3. A picture within the limits gives 1, and a width exactly
        // equal to maxWidth already gives 2.
        options.inSampleSize = Math.max(bitmap.width / maxWidth + 1, bitmap.height / maxHeight + 1)

        //从内存中读取
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options)

    }

    private fun getProductWatermark(context: Context, src: Bitmap, product: Product): Bitmap {
        val mView = View.inflate(context, R.layout.kernel_share_equip_watermark, null)
        val tvName = mView.findViewById<TextView>(R.id.tv_name)
        tvName.text = product.name
        // The QR code is set only when the order URL carries a non-empty url query parameter.
        product.bindConfig?.productOrderUrl?.let {
            val shopUrl = Uri.parse(it).getQueryParameter("url")
            if (shopUrl.isNullOrEmpty()) return@let
            if (!Hub.isInstalled(QRCode::class)) {
                Hub.install(QRCode::class)
            }
            val bitmap = (Hub.api(QRCodeApi::class) as QRCodeApi).createBitmap(shopUrl, 60.getDp, 60.getDp)
            val iv_qr = mView.findViewById<ImageView>(R.id.iv_qr)
            iv_qr.setImageBitmap(bitmap)
        }
        // The strip is forced to the source's width. As a result, the splice methods later keep
        // the picture at its own size.
        mView.measure(View.MeasureSpec.makeMeasureSpec(src.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(80.getDp, View.MeasureSpec.EXACTLY))
        //调用draw之前都别忘了调用layout，这是个大坑
        mView.layout(0, 0, mView.measuredWidth, mView.measuredHeight)
        val bitmap = Bitmap.createBitmap(mView.width, mView.height, Bitmap.Config.ARGB_8888)
        // The white fill and the view are painted first, so the rounding cuts their corners.
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            mView.draw(this)
        }
        // Only the two bottom corners are rounded, with a radius of 6.getDp.
        return toRoundCorner(bitmap, 6.getDp.toFloat(), CORNER_BOTTOM_LEFT or CORNER_BOTTOM_RIGHT)
    }

    /**
     * The flags are single bits that can be combined with or, and CORNER_ALL is 15.
     */
    const val CORNER_TOP_LEFT = 1 shl 0                                     // 左上角

    const val CORNER_TOP_RIGHT = 1 shl 1                                    // 右上角

    const val CORNER_BOTTOM_LEFT = 1 shl 2                                  // 左下角

    const val CORNER_BOTTOM_RIGHT = 1 shl 3                                 // 右下角

    const val CORNER_ALL = (CORNER_TOP_LEFT or CORNER_TOP_RIGHT
            or CORNER_BOTTOM_LEFT or CORNER_BOTTOM_RIGHT)

    /**
     * 转换圆角bitmap
     *
     * @param bitmap       原bitmap
     * @param cornerPixel  圆角弧度
     * @param corners      需要的圆角类型
     * @return 圆角bitmap
     */
    fun toRoundCorner(bitmap: Bitmap, cornerPixel: Float, corners: Int): Bitmap {

        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        paint.isAntiAlias = true

        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        // Clearing to transparent keeps every pixel outside the mask transparent in the result.
        canvas.drawARGB(0, 0, 0, 0)

        // 先画出一个带圆角的矩形
        canvas.drawRoundRect(rectF, cornerPixel, cornerPixel, paint)

        // 把不需要的圆角去掉
        val differencePirity = CORNER_ALL xor corners

        // 用与要画的圆角同样大小的矩形去覆盖相应位置，以达到去掉圆角的目的
        if (differencePirity and CORNER_TOP_LEFT != 0) {
            // A cornerPixel square covers a corner's arc, so filling it makes that corner sharp
            // again. For example, corners = 4 or 8 = 12 gives 15 xor 12 = 3, which squares the
            // top-left and top-right corners.
            canvas.drawRect(0f, 0f, cornerPixel, cornerPixel, paint)
        }
        if (differencePirity and CORNER_TOP_RIGHT != 0) {
            canvas.drawRect(rectF.right - cornerPixel, 0f, rectF.right, cornerPixel, paint)
        }
        if (differencePirity and CORNER_BOTTOM_LEFT != 0) {
            canvas.drawRect(0f, rectF.bottom - cornerPixel, cornerPixel, rectF.bottom, paint)
        }
        if (differencePirity and CORNER_BOTTOM_RIGHT != 0) {
            canvas.drawRect(rectF.right - cornerPixel, rectF.bottom - cornerPixel, rectF.right, rectF.bottom,
                    paint)
        }

        // SRC_IN keeps source pixels only where the mask is opaque, which cuts the picture to the
        // rounded shape.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }
}
