/*
 * Shares text, images and web pages to WeChat by building a SendMessageToWX request and sending it
 * through the shared handle from WXBaseUtil. Each send method follows the same order: get the
 * handle, stop with a toast if WeChat is missing or older than the version from WXConstants, build
 * the media object, attach a thumbnail where there is one, pick the scene from the type value,
 * then call sendReq. Every thumbnail goes through one pipeline: scale to a THUMB_SIZE square,
 * encode with bmpToByteArray, re-encode as JPEG when over THUMB_LENGTH_LIMIT, and abort with a
 * toast if it is still too large. Only sendTextContent reports the send result to its caller.
 */
package com.netease.intelligent.kernel.vender.share.weixin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.util.ImageUtil
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXImageObject
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXTextObject
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Holds no state between calls; every send method fetches the handle again from WXBaseUtil, and
 * each type constant maps to one WeChat scene.
 */
object WXShareUtil {

    /**
     * 发送给微信好友
     */
    val TO_WEIXIN = 0
    /**
     * 发送给微信朋友圈
     */
    val TO_WEIXIN_TIMELINE = 1
    /**
     * 发送给微信收藏
     */
    val TO_WEIXIN_COLLECT = 2

    /**
     * Maximum number of characters kept from shared text; longer text is cut, e.g. 600 characters
     * become the first 512.
     */
    private val TITLE_LENGTH_LIMIT = 512
    /**
     * Edge length in pixels of the square thumbnail, and also the lower bound that the
     * downsampling loop in sendLocalImage keeps both decoded sides at or above.
     */
    private val THUMB_SIZE = 150
    /**
     * Largest thumbnail byte size accepted; a thumbnail still above it after JPEG re-encoding
     * cancels the share.
     */
    private val THUMB_LENGTH_LIMIT = 32768

    /**
     * If weixin app support share to timeline.
     */
    fun isSupportShareTimeline(api: IWXAPI): Boolean {
        // Uses the application context from BaseApplication, so it can be called without an
        // Activity; compares against the same version that gates every send method.
        return api.wxAppSupportAPI >= WXConstants.getTimelineSupportedVersion(BaseApplication.getContext())
    }

    /**
     * Builds a new, separate handle on each call instead of the shared one from WXBaseUtil; if the
     * first registration fails it retries once, does not keep that result, and returns the handle
     * either way.
     */
    fun createWXAPI(context: Context, appid: String?): IWXAPI {
        var registerResult = false
        val api = WXAPIFactory.createWXAPI(context, appid, false)
        try {
            registerResult = api.registerApp(appid)
        } catch (e: Exception) {
            L.exception(e)
        }

        if (!registerResult) {
            try {
                api.registerApp(appid)
            } catch (e: Exception) {
                L.exception(e)
            }

        }
        return api
    }

    /**
     * 分享消息
     * @param context Context
     * @param content text
     * @param type TO_WEIXIN or TO_WEIXIN_TIMELINE or TO_WEIXIN_COLLECT
     */
    fun sendTextContent(context: Context, content: String?, type: Int): Boolean {
        var text = content
        // Null or empty content becomes an empty string, which keeps the non-null assertion below
        // from throwing; an empty text is still sent.
        if (text.isNullOrEmpty()) {
            text = ""
        }
        // A null handle ends the share with false and no toast.
        val api = WXBaseUtil.createWXAPI(context) ?: return false
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, R.string.share_not_install_weixin)
            return false
        }

        // The timeline minimum version gates all three scene types here, not just
        // TO_WEIXIN_TIMELINE.
        if (api.wxAppSupportAPI < WXConstants.getTimelineSupportedVersion(context)) {
            UIUtils.showToast(context, R.string.share_not_support_weixin_friend)
            return false
        }

        if (text!!.length > TITLE_LENGTH_LIMIT) {
            text = text.substring(0, TITLE_LENGTH_LIMIT)
        }

        // 初始化一个WXTextObject对象
        val textObj = WXTextObject()
        textObj.text = text

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        // 发送文本类型的消息时，title字段不起作用
        msg.description = text

        // 构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction is "text" followed by the current milliseconds, e.g. "text12345".
        req.transaction = WXBaseUtil.buildTransaction("text")
        req.message = msg
        // For a type outside the three constants, this code assigns no scene.
        if (type == TO_WEIXIN) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (type == TO_WEIXIN_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else if (type == TO_WEIXIN_COLLECT) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        // The only send method that passes the result of sendReq back to its caller.
        return api.sendReq(req)
    }

    /**
     * 分享图片
     * @param context Context
     * @param bmp Bitmap
     * @param type TO_WEIXIN or TO_WEIXIN_TIMELINE or TO_WEIXIN_COLLECT
     */
    fun sendLocalBitmap(context: Context, bmp: Bitmap, type: Int) {
        val api = WXBaseUtil.createWXAPI(context) ?: return
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, R.string.share_not_install_weixin)
            return
        }
        if (api.wxAppSupportAPI < WXConstants.getTimelineSupportedVersion(context)) {
            UIUtils.showToast(context, R.string.share_not_support_weixin_friend)
            return
        }
        // 将图片压缩满足微信尺寸要求
        val bitmap = ImageUtil.compress(bmp, 80, 860, 4000)

        val imgObj = WXImageObject(bitmap)
        // The compressed copy is recycled as soon as the image object is built; the thumbnail
        // below is scaled from the caller's bmp, not from this copy.
        bitmap.recycle()

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        // createScaledBitmap stretches to exactly 150 by 150, so a non-square source loses its
        // aspect ratio in the thumbnail.
        val bitmapThumb = Bitmap.createScaledBitmap(bmp,
                THUMB_SIZE, THUMB_SIZE, true)
        msg.thumbData = bmpToByteArray(bitmapThumb, false)
        // The first encoding is lossless PNG; if it is too big, the JPEG quality is scaled by the
        // overshoot, e.g. 65536 PNG bytes give 32768/65536*100 = 50.
        if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
            val baos = ByteArrayOutputStream()
            try {
                bitmapThumb.compress(Bitmap.CompressFormat.JPEG,
                        (THUMB_LENGTH_LIMIT.toFloat() / msg.thumbData.size * 100).toInt(), baos)
                msg.thumbData = baos.toByteArray()
            } finally {
                try {
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        bitmapThumb.recycle()

        // JPEG at the reduced quality is not guaranteed to fit, so the size is checked again and
        // the share is aborted with a toast.
        if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
            UIUtils.showToast(context, R.string.share_thumb_too_large)
            return
        }

        val req = SendMessageToWX.Req()
        req.transaction = WXBaseUtil.buildTransaction("img")
        req.message = msg

        if (type == TO_WEIXIN) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (type == TO_WEIXIN_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else if (type == TO_WEIXIN_COLLECT) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     *  分享图片
     * @param context Context
     * @param path img local path
     * @param type TO_WEIXIN or TO_WEIXIN_TIMELINE or TO_WEIXIN_COLLECT
     * @param statics output
     * @param from statics output
     */
    fun sendLocalImage(
            context: Context,
            path: String,
            type: Int,
            from: String,
            statics: Map<String, String>?
    ) {
        val api = WXBaseUtil.createWXAPI(context) ?: return
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, R.string.share_not_install_weixin)
            return
        }
        if (api.wxAppSupportAPI < WXConstants.getTimelineSupportedVersion(context)) {
            UIUtils.showToast(context, R.string.share_not_support_weixin_friend)
            return
        }
        // A missing file ends the share silently, with no toast.
        val file = File(path)
        if (!file.exists()) {
            return
        }
        val imgObj = WXImageObject()
        // The full image is passed by path; only the thumbnail is decoded into memory.
        imgObj.setImagePath(path)

        val msg = WXMediaMessage()
        msg.mediaObject = imgObj

        val opts = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // sample size can be chosen before the real decode.
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opts)
        var sample = 1
        // Doubles the sample while both halved sides stay at least 150, e.g. for 1200x900 a sample
        // of 2 gives 600x450 and 4 gives 300x225; 8 would give 150x112, so the sample stays 4.
        while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2
        }
        opts.inJustDecodeBounds = false
        opts.inSampleSize = sample
        // A file that cannot be decoded returns silently, like a missing file.
        val bitmap = BitmapFactory.decodeFile(path, opts) ?: return
        val bitmapThumb = Bitmap.createScaledBitmap(bitmap,
                THUMB_SIZE, THUMB_SIZE, true)
        // The decoded bitmap is only needed for scaling, so it is freed right away.
        if (bitmapThumb !== bitmap) {
            bitmap.recycle()
        }
        // Same steps as in sendLocalBitmap: PNG first, then JPEG at a reduced quality when the PNG
        // is over the byte limit.
        msg.thumbData = bmpToByteArray(bitmapThumb, false)
        if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
            val baos = ByteArrayOutputStream()
            try {
                bitmapThumb.compress(Bitmap.CompressFormat.JPEG,
                        (THUMB_LENGTH_LIMIT.toFloat() / msg.thumbData.size * 100).toInt(), baos)
                msg.thumbData = baos.toByteArray()
            } finally {
                try {
                    baos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
        // Freed only after its bytes are taken; the message keeps the byte array, not the bitmap.
        bitmapThumb.recycle()

        if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
            UIUtils.showToast(context, R.string.share_thumb_too_large)
            return
        }

        val req = SendMessageToWX.Req()
        req.transaction = WXBaseUtil.buildTransaction("img")
        req.message = msg

        if (type == TO_WEIXIN) {
            // For session and timeline the "img" transaction is replaced with a source-specific
            // prefix, while favorites keep "img".
            req.transaction = WXBaseUtil.buildTransaction("sourceweixin")
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (type == TO_WEIXIN_TIMELINE) {
            req.transaction = WXBaseUtil.buildTransaction("sourceweixinTimeLine")
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else if (type == TO_WEIXIN_COLLECT) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * 分享图片
     * @param context Context
     * @param thumb Thumb Bitmap
     * @param url img url
     * @param type TO_WEIXIN or TO_WEIXIN_TIMELINE or TO_WEIXIN_COLLECT
     */
    fun sendNetImage(context: Context, thumb: Bitmap?, url: String, type: Int) {
        val api = WXBaseUtil.createWXAPI(context) ?: return
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, R.string.share_not_install_weixin)
            return
        }
        if (api.wxAppSupportAPI < WXConstants.getTimelineSupportedVersion(context)) {
            UIUtils.showToast(context, R.string.share_not_support_weixin_friend)
            return
        }
        // Any exception while building or sending is printed and swallowed, so the caller gets no
        // signal of failure.
        try {
            val imgObj = WXImageObject()
            imgObj.imageUrl = url

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj

            // A null thumb sends the image with no thumbnail and skips the size check.
            if (thumb != null) {
                val bitmapThumb = Bitmap.createScaledBitmap(thumb,
                        THUMB_SIZE, THUMB_SIZE, true)
                // the thumb is still compressed below, so it must not be recycled here
                msg.thumbData = bmpToByteArray(bitmapThumb, false)
                if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
                    val baos = ByteArrayOutputStream()
                    try {
                        bitmapThumb.compress(Bitmap.CompressFormat.JPEG,
                                (THUMB_LENGTH_LIMIT.toFloat() / msg.thumbData!!.size * 100).toInt(), baos)
                        msg.thumbData = baos.toByteArray()
                    } finally {
                        try {
                            baos.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
                // Recycled once its bytes have been written out and before the size check, so it
                // is freed on both the send and the abort path.
                bitmapThumb.recycle()

                if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
                    UIUtils.showToast(context, R.string.share_thumb_too_large)
                    return
                }
            }

            // 构造req
            val req = SendMessageToWX.Req()
            req.transaction = WXBaseUtil.buildTransaction("img")
            req.message = msg

            if (type == TO_WEIXIN) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else if (type == TO_WEIXIN_TIMELINE) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            } else if (type == TO_WEIXIN_COLLECT) {
                req.scene = SendMessageToWX.Req.WXSceneFavorite
            }
            api.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     *  分享网页
     *
     * @param context Context
     * @param title title
     * @param desp description
     * @param thumb thumb bitmap
     * @param weburl web url link to share
     * @param type TO_WEIXIN or TO_WEIXIN_TIMELINE or TO_WEIXIN_COLLECT
     * @param from from source
     * @param statics output
     */
    fun sendWebPage(
            context: Context,
            title: String?,
            desp: String?,
            thumb: Bitmap?,
            weburl: String?,
            type: Int,
            from: String,
            statics: Map<String, String>) {
        val api = WXBaseUtil.createWXAPI(context) ?: return
        if (!api.isWXAppInstalled) {
            UIUtils.showToast(context, R.string.share_not_install_weixin)
            return
        }
        if (api.wxAppSupportAPI < WXConstants.getTimelineSupportedVersion(context)) {
            UIUtils.showToast(context, R.string.share_not_support_weixin_friend)
            return
        }
        // 初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        // weburl, title and description are passed through unchecked; null values go into the
        // message as they are.
        webpage.webpageUrl = weburl

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = desp
        // Thumbnail handling matches sendNetImage: it is skipped for a null thumb, and otherwise
        // scaled, encoded, shrunk and size-checked.
        if (thumb != null) {
            val bitmapThumb = Bitmap.createScaledBitmap(thumb,
                    THUMB_SIZE, THUMB_SIZE, true)
            msg.thumbData = bmpToByteArray(bitmapThumb, false)
            if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
                val baos = ByteArrayOutputStream()
                try {
                    bitmapThumb.compress(Bitmap.CompressFormat.JPEG,
                            (THUMB_LENGTH_LIMIT.toFloat() / msg.thumbData.size * 100).toInt(), baos)
                    msg.thumbData = baos.toByteArray()
                } finally {
                    try {
                        baos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
            bitmapThumb.recycle()
            if (msg.thumbData.size > THUMB_LENGTH_LIMIT) {
                UIUtils.showToast(context, R.string.share_thumb_too_large)
                return
            }
        }

        // The transaction is set only for session and timeline; for favorites or any other type
        // this code leaves it unassigned.
        val req = SendMessageToWX.Req()
        req.message = msg
        if (type == TO_WEIXIN) {
            req.transaction = WXBaseUtil.buildTransaction("sourceweixin")
            req.scene = SendMessageToWX.Req.WXSceneSession
        } else if (type == TO_WEIXIN_TIMELINE) {
            req.transaction = WXBaseUtil.buildTransaction("sourceweixinTimeLine")
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else if (type == TO_WEIXIN_COLLECT) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite
        }
        api.sendReq(req)
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. Recycling happens after compress has
     * written the bytes, so the result is complete either way. Closing a ByteArrayOutputStream has
     * no effect, and the bytes were already taken.
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

}
