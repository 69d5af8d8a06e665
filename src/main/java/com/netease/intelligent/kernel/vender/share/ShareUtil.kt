/*
 * Routes share requests, from a web page URI or from native callers, to web-page, image or text
 * sharing, each of which opens a share dialog activity and then carries out the chosen target's
 * action. The web-page and image flows fetch a bitmap off the main thread behind a cancelable
 * ProgressDialog, using Glide, a BaseAsyncTask or an Rx chain that splices a product watermark.
 * They then hand the bitmap to WXShareUtil or save it to the gallery. Outcomes are reported twice,
 * as a share broadcast and as a ShareResultEvent on the default EventBus, with 0 for a successful
 * save, 1 for failure and 2 for the user closing or cancelling. Bitmaps passed with recycle set
 * are recycled on the close, cancel and failure paths.
 */
package com.netease.intelligent.kernel.vender.share

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import code.solution.base.BaseApplication
import code.solution.base.BaseAsyncTask
import code.solution.base.BaseException
import code.solution.base.CustomContext
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.FileManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.TextUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.config.WebConfig
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.util.BroadcastUtils
import com.netease.intelligent.kernel.util.ImageUtil
import com.netease.intelligent.kernel.vender.share.weixin.WXShareUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

object ShareUtil {

    /**
     * Passed to ImageUtil.spliceProductWatermark as mergeType; the H5 image flow always uses
     * MERGE_TYPE_0.
     */
    const val MERGE_TYPE_0 = 0
    const val MERGE_TYPE_1 = 1

    /**
     * Return codes of showShare: SUCCESS once send has been called without throwing,
     * RESULT_WRONG_PARAMS otherwise.
     */
    private const val SUCCESS = 0
    private const val RESULT_WRONG_PARAMS = -1

    /**
     * Entry tags that callers can pass as from; createShareStatistics stores a from value under
     * STATIS_KEY_FROME.
     */
    const val FROM_WEBVIEW = "webview"
    const val FROM_RESULT_DETAIL = "Memo"
    const val FROM_PRIZE_DIALOG = "PrizeDialog"
    const val FROM_SCREEN_SHOT = "ScreenShot"
    const val FROM_BET_DETAIL = "LotteryDetailsParent"
    const val FROM_BET_DETAIL_MULTI = "LotterySubDetail"

    // key入口
    private const val STATIS_KEY_FROME = "from"
    // key：分享目标
    private const val STATIS_KEY_TARGET = "target"

    /**
     * H5调用分享接口入口
     */
    fun showShare(activity: BaseActivity, uri: Uri, productId: Int?): Int {
        // A missing parameter gives null, so both an absent and an empty shareInfo fail before any
        // parsing.
        val shareInfoStr = uri.getQueryParameter("shareInfo")

        if (shareInfoStr.isNullOrEmpty()) {
            return RESULT_WRONG_PARAMS
        }

        // Any exception from setJson or from starting the share flow is logged and turned into
        // RESULT_WRONG_PARAMS; H5 shares always carry an empty from.
        try {
            val shareInfo = ShareInfo()
            shareInfo.setJson(shareInfoStr)
            send(activity, shareInfo, "", productId)
            return SUCCESS

        } catch (e: Exception) {
            L.exception(e)
        }

        return RESULT_WRONG_PARAMS
    }

    /**
     * 按分享类型分发：0 网页，1 图片，2 文字
     */
    fun send(activity: BaseActivity, data: ShareInfo, from: String, productId: Int?) {
        // Any type other than 0, 1 or 2 is ignored without reporting a result; only the image flow
        // receives productId.
        when (data.type) {
            0 -> sendWebPage(activity, data, from)
            1 -> sendImage(activity, data, from, productId)
            2 -> sendText(activity, data, from)
        }
    }

    /**
     * 网页分享
     */
    private fun sendWebPage(activity: BaseActivity, data: ShareInfo, from: String,
                            shareTitle: String? = null, shareContent: String? = null,
                            shareStyle: Int = ShareDialog.STYLE_POPUP_FROM_BOTTOM) {
        if (data.type == 0) {
            val imgUrl = data.imgUrl

            // With no image URL nothing happens and no result is reported, because doShareWebPage
            // always downloads imgUrls[0] as the page thumbnail.
            if (imgUrl.size < 1)
                return

            // A single configured target skips the chooser and is shared directly.
            if (data.getTarget().size == 1) {
                doShareWebPage(activity, imgUrl, data, data.getTarget().get(0), from)
            } else {
                val callBack = object : ShareDialog.OnShareItemClickListener {

                    override fun onClick(target: String) {
                        // 网页分享
                        doShareWebPage(activity, imgUrl, data, target, from)
                    }

                    // Closing the chooser reports code 2 with the placeholder target "default".
                    override fun onClose() {
                        // 用户取消点击
                        BroadcastUtils.sendShareBroadcast(activity, "default", 2)
                        EventBus.getDefault().post(ShareResultEvent(2))
                    }
                }

                val targetList = ArrayList<String>()
                targetList.addAll(data.getTarget())
                activity.startActivity(ShareDialog.buildIntentForCommon(targetList, callBack,
                    shareTitle, shareContent, shareStyle))
            }

        } else if (data.type == 1) {
            // 如果分享为图片，则调用图片分享方法
            sendImage(activity, data, from)
        }
    }

    /**
     * 由H5触发的图片分享，需要先显示ProgressDialog，待网络请求完成再显示分享Dialog，整个过程耗时很长，故需要用户可手动取消
     */
    private fun sendImage(activity: BaseActivity, data: ShareInfo, from: String, productId: Int? = null) {
        // An invalid activity returns before any dialog is created, so nothing is reported in that
        // case.
        if (!activity.isValid)
            return

        // 1、弹出loading框
        val prgDialog = ProgressDialog(activity)
        prgDialog.setMessage(activity.getString(R.string.common_loading))
        prgDialog.show()

        // 2、在异步线程中获取分享图片
        val finalTask = object : BaseAsyncTask<CustomContext, Void, Bitmap>() {

            override fun onCancelled() {
                super.onCancelled()
            }

            // Runs on the task's worker thread, so the blocking Glide get below does not stall the
            // UI.
            override fun doInBackground(vararg params: CustomContext?): Bitmap? {
                val imgUrl = data.imgUrl

                if (imgUrl.size == 0) {
                    // No image URL means the current window is captured as the share image.
                    val window = activity.window

                    // 若没有分享图片地址，则以当前页面作为分享图片
                    val dView = window.decorView
                    var bmp: Bitmap? = null
                    try {
                        // The height excludes status and navigation bars, e.g. a decor view 1920
                        // tall with a 72 status bar and 144 navigation bar gives a 1704-pixel
                        // bitmap; RGB_565 uses 2 bytes per pixel instead of the 4 used by
                        // ARGB_8888.
                        bmp = Bitmap.createBitmap(dView.width, dView.height - BaseApplication.getStatusBarHeight() - UIUtils.getNavBarHeight(), Bitmap.Config.RGB_565)
                    } catch (e: OutOfMemoryError) {
                        // On OutOfMemoryError bmp stays null, and the null bitmap makes the public
                        // sendImage report failure code 1.
                        L.exception(e)
                    }

                    if (bmp != null) {
                        val canvas = Canvas(bmp)
                        canvas.drawColor(Color.WHITE)
                        val conut = canvas.save()
                        // 去掉状态栏部分
                        canvas.translate(0f, -BaseApplication.getStatusBarHeight().toFloat())
                        dView.draw(canvas)
                        canvas.restoreToCount(conut)
                    }

                    return bmp

                } else {
                    // Memory and disk caching are both turned off, so each share fetches the image
                    // again instead of reusing a cached copy.
                    val bitmap = Glide.with(activity)
                            .asBitmap()
                            .load(imgUrl[0])
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .submit()
                            .get()

                    return bitmap
                }
            }

            // Runs on the main thread; recycle is passed as true so the close and failure paths of
            // the image share free this bitmap.
            override fun onPostExecute(bmpCache: Bitmap?) {
                super.onPostExecute(bmpCache)
                // 3、在主线程中启动分享页面
                prgDialog.dismiss()
                sendImage(MERGE_TYPE_0, activity, bmpCache, productId, true, from)
            }
        }

        // 设置dialog Cancel事件
        prgDialog.setOnCancelListener {
            // Cancelling the loading dialog cancels the task with interruption, which may break
            // the blocking Glide get.
            if (!finalTask.isCancelled) {
                finalTask.cancel(true)
            }
        }

        // 执行任务
        finalTask.execute(activity)
    }

    /**
     * 图片分享
     * （-> ImageShareDialog）
     */
    fun sendImage(mergeType: Int, activity: BaseActivity, image: Bitmap?,
                  productId: Int?, recycle: Boolean, from: String) {
        // 若activity被destroy，则activity不可用，此时不应继续处理，直接return
        if (!activity.isValid)
            return

        // A null image, for example a failed screenshot, reports failure code 1 with target
        // "default" and opens no dialog.
        if (image == null) {
            BroadcastUtils.sendShareBroadcast(activity, "default", 1)
            EventBus.getDefault().post(ShareResultEvent(1))
            return
        }

        val callBack = object : ShareDialog.OnShareItemClickListener {

            override fun onClick(target: String) {
                // Only a positive productId triggers the watermark step; null or non-positive ids
                // share the image unchanged.
                if (productId != null && productId > 0) {
                    // 按产品信息给分享图片拼接水印
                    val prgDialog = ProgressDialog(activity)
                    // doOnSubscribe sits after subscribeOn, so it runs on the thread that calls
                    // subscribe, which here is the dialog callback's thread, and the
                    // ProgressDialog is shown there; the lookup and the map run on the io
                    // scheduler.
                    val dispose = ProductPresenter.getProductById(productId)
                            .subscribeOn(Schedulers.io())
                            .doOnSubscribe {
                                prgDialog.setMessage(activity.getString(R.string.common_loading))
                                prgDialog.show()
                            }
                            .switchIfEmpty({ emitter ->
                                emitter.onError(Exception("找不到对应产品号"))
                            })
                            .map { p ->
                                ImageUtil.spliceProductWatermark(activity, mergeType, image, recycle, p)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { bmp ->
                                    prgDialog.dismiss()
                                    // The watermarked bitmap is shared, not the original one
                                    // passed in.
                                    doShareImage(activity, bmp, target, from)
                                }, { e ->
                                    prgDialog.dismiss()
                                    // Lookup failure, including the empty-product error raised by
                                    // switchIfEmpty, reports code 1 with the chosen target and
                                    // shows a network error toast.
                                    BroadcastUtils.sendShareBroadcast(activity, target, 1)
                                    EventBus.getDefault().post(ShareResultEvent(1))
                                    UIUtils.showToast(activity, activity.getString(R.string.network_error))
                                    if (recycle && !image.isRecycled) {
                                        image.recycle()
                                    }
                                })
                    // Cancel only acts while the subscription is still live: it disposes it,
                    // reports code 2 and recycles the image when allowed.
                    prgDialog.setOnCancelListener {
                        if (!dispose.isDisposed) {
                            dispose.dispose()
                            BroadcastUtils.sendShareBroadcast(activity, target, 2)
                            EventBus.getDefault().post(ShareResultEvent(2))
                            if (recycle && !image.isRecycled) {
                                image.recycle()
                            }
                        }
                    }
                } else {
                    doShareImage(activity, image, target, from)
                }
            }

            // Closing the image chooser reports code 2 and frees the bitmap when the caller
            // allowed recycling.
            override fun onClose() {
                // 用户取消点击
                BroadcastUtils.sendShareBroadcast(activity, "default", 2)
                EventBus.getDefault().post(ShareResultEvent(2))
                if (recycle && !image.isRecycled) {
                    image.recycle()
                }
            }
        }

        // 启动分享对话框
        activity.startActivity(ImageShareDialog.buildIntent(DEFAULT_IMAGE_SHARE_TARGET, image, callBack))
    }

    /**
     * 自定义页面分享
     */
    fun sendCustomLayout(activity: BaseActivity, from: String, layoutId: Int, desc: String?, qrCodeContext: String? = WebConfig.SHARE_URL, layoutInitializer: ((view: View) -> Unit)?) {
        // Opens the custom layout share dialog with the same targets as image sharing;
        // qrCodeContext defaults to WebConfig.SHARE_URL.
        activity.startActivity(CustomLayoutShareDialog.buildIntent(DEFAULT_IMAGE_SHARE_TARGET, from,
                layoutId, desc, qrCodeContext, layoutInitializer))
    }

    ///////////////////////////////////////////////////////////////////////////
    // 网页分享方法
    ///////////////////////////////////////////////////////////////////////////

    internal fun doShareWebPage(activity: BaseActivity, imgUrls: ArrayList<String>, data: ShareInfo,
                                target: String, from: String) {
        // 复制链接: the link needs no image.
        if (target == ShareInfo.TARGET_COPY) {
            // A null target URL is copied as an empty string; no dialog or download happens for
            // this target.
            TextUtil.copy(activity, data.getTargetUrl(target).orEmpty())
            return
        }

        // 1、显示ProgressDialog
        val prgDialog = ProgressDialog(activity)
        // The dialog is created and shown on the caller's thread, so this method is expected to be
        // called on the UI thread.
        prgDialog.setMessage(activity.getString(R.string.common_loading))
        prgDialog.show()

        // 2、在异步线程中下载图片
        thread {
            // 在子线程中下载，再通过activity切回主线程
            val bm = try {
                // Blocking Glide download inside the raw thread; any failure is logged and the
                // dialog is dismissed on the UI thread, with no result reported.
                Glide.with(activity)
                    .asBitmap()
                    .load(imgUrls[0])
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .submit()
                    .get()
            } catch (e: Exception) {
                L.exception(e)
                activity.runOnUiThread {
                    prgDialog.dismiss()
                }
                return@thread
            }

            // Only the two WeChat targets are sent. Any other target still downloads the image,
            // then just closes the dialog (copy returned above).
            when (target) {
                "weixinTimeLine" -> {
                    // WXShareUtil.sendWebPage is called from this background thread with the
                    // downloaded bitmap as the page thumbnail.
                    WXShareUtil.sendWebPage(activity, data.title, data.summary, bm, data.getTargetUrl(target),
                        WXShareUtil.TO_WEIXIN_TIMELINE, from, data.statics)
                }

                "weixin" -> {
                    WXShareUtil.sendWebPage(activity, data.title, data.summary, bm, data.getTargetUrl(target),
                        WXShareUtil.TO_WEIXIN, from, data.statics)
                }
            }

            // The dialog is dismissed on the UI thread after either WeChat branch, and also for
            // any other target.
            activity.runOnUiThread {
                // 3、dismiss
                prgDialog.dismiss()
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 图片分享方法
    ///////////////////////////////////////////////////////////////////////////

    @Throws(BaseException::class)
    internal fun doShareImage(activity: BaseActivity, image: Bitmap?, target: String, from: String) {
        // 1、将分享图片保存在本地
        var shareImagePath: String? = null
        if (image != null) {
            // A fixed file name, so each share overwrites the previous temporary image.
            val shareImageFile = File(FileManager.getExternalPhotoDir(activity), "tmp_share_image.jpeg")
            val ret = FileManager.saveBitmap2Local(shareImageFile, image)
            // Only a return value of 0 from saveBitmap2Local sets the path; any other value leaves
            // shareImagePath null.
            if (ret == 0) {
                shareImagePath = shareImageFile.absolutePath
            }
        }

        // 2、根据分享平台类型执行分享操作
        when (target) {
            "weixinTimeLine", "weixin" -> {
                // The WeChat targets send the saved file, so without a path they return without
                // sending.
                if (shareImagePath == null) {
                    return
                }
                val wxType = if ("weixinTimeLine" == target)
                    WXShareUtil.TO_WEIXIN_TIMELINE
                else
                    WXShareUtil.TO_WEIXIN
                // WeChat gets the file path, so the bitmap is recycled right after this call.
                WXShareUtil.sendLocalImage(activity, shareImagePath, wxType, from, null)
                image?.recycle()
            }

            "save" -> {
                // The storage tips dialog is shown before the permission request; the first lambda
                // runs on grant and the second on refusal.
                PermissionsDialogs.showStorageTips(activity) {
                    PermissionUtil.requestPermission(activity,
                        arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                        {
                            // 保存到相册成功则显示一条Toast消息
                            if (FileManager.saveImageToGallery(activity, image)) {
                                // A successful gallery save is the only place in this file that
                                // reports code 0.
                                val saveSuccess = activity.resources.getString(R.string.share_save_success)
                                UIUtils.showToast(saveSuccess)
                                // 保存成功，发送广播
                                BroadcastUtils.sendShareBroadcast(activity, target, 0)
                                EventBus.getDefault().post(ShareResultEvent(0))
                            } else {
                                val saveError = activity.resources.getString(R.string.share_save_error)
                                UIUtils.showToast(saveError)
                                BroadcastUtils.sendShareBroadcast(activity, target, 1)
                                EventBus.getDefault().post(ShareResultEvent(1))
                            }
                            image?.recycle()
                        }, {
                            // Refused permission is reported as failure code 1, the same as a
                            // failed save, and the bitmap is still recycled.
                            val saveError = activity.resources.getString(R.string.share_save_error)
                            UIUtils.showToast(saveError)
                            BroadcastUtils.sendShareBroadcast(activity, target, 1)
                            EventBus.getDefault().post(ShareResultEvent(1))
                            image?.recycle()
                        })
                }
            }

            else -> image?.recycle()
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 文字分享方法
    ///////////////////////////////////////////////////////////////////////////

    private fun sendText(activity: BaseActivity, data: ShareInfo, from: String) {
        if (!activity.isValid)
            return

        // summary作为分享文案
        // 1、判断是否有文案和分享目标
        val summary = data.summary
        // Both a non-empty summary and at least one target are required; otherwise no dialog is
        // shown and nothing is reported.
        if (summary.isNullOrEmpty() || data.getTarget().isNullOrEmpty())
            return

        // 2、显示分享对话框
        val targetList = ArrayList<String>()
        targetList.addAll(data.getTarget())

        val callBack = object : ShareDialog.OnShareItemClickListener {
            override fun onClick(target: String) {
                doSendText(activity, target, data.summary, from)
            }

            override fun onClose() {
                // 用户取消分享
                BroadcastUtils.sendShareBroadcast(activity, "default", 2)
                EventBus.getDefault().post(ShareResultEvent(2))
            }
        }
        // Text shares use TransparentBgShareDialog instead of the web-page or image dialogs.
        activity.startActivity(TransparentBgShareDialog.buildIntent(targetList, callBack))
    }

    internal fun doSendText(activity: BaseActivity, target: String, summary: String?, from: String) {
        if (!activity.isValid)
            return

        // isNullOrEmpty smart-casts summary to non-null for the branches below.
        if (target.isNullOrEmpty() || summary.isNullOrEmpty())
            return

        // 3、根据平台类型来分享
        when (target) {
            "weixin" -> {
                WXShareUtil.sendTextContent(activity, summary, WXShareUtil.TO_WEIXIN)
            }

            "weixinTimeLine" -> {
                WXShareUtil.sendTextContent(activity, summary, WXShareUtil.TO_WEIXIN_TIMELINE)
            }

            "sms" -> {
                // 短信
                try {
                    // Opens the SMS app with the summary prefilled; if no activity can handle the
                    // intent, the exception is logged and nothing else happens. Targets other than
                    // these three are ignored.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.putExtra("sms_body", summary)
                    intent.type = "vnd.android-dir/mms-sms"
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    L.exception(e)
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 公共方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 创建分享统计信息
     *
     * @param from      （入口标示）
     * @param target    （目标）
     */
    fun createShareStatistics(from: String, target: String, rawStatics: MutableMap<String, String>?): Map<String, String> {
        // A non-null rawStatics is changed in place and returned, so the caller's map gains the
        // keys; e.g. {"a":"1"} with from "Memo" and target "weixin" becomes
        // {"a":"1","from":"Memo","target":"weixin"}, and existing from or target entries are
        // overwritten.
        val statiMap = rawStatics ?: HashMap<String, String>()
        statiMap[STATIS_KEY_FROME] = from
        statiMap[STATIS_KEY_TARGET] = target
        return statiMap
    }

    ///////////////////////////////////////////////////////////////////////////
    // 分享渠道配置
    ///////////////////////////////////////////////////////////////////////////

    // 图片分享仅提供"微信好友和朋友圈"分享和"保存到系统相册"
    private val DEFAULT_IMAGE_SHARE_TARGET = arrayListOf("weixin",
        "weixinTimeLine", "save")
}
