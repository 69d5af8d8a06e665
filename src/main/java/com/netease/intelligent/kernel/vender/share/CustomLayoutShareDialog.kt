/*
 * Turns a caller-supplied layout into a shareable image. buildIntent packs the layout id,
 * description and QR text into an Intent and parks the view initializer in a static field;
 * initView inflates the layout into a ViewStub and runs that initializer on it. On a share click,
 * a background RxJava chain screenshots the inflated view, adds an optional QR code, and draws a
 * white rounded card with a logo and description footer; the main thread then checks storage
 * permissions before sharing and finishing. Cancelling the loading mask or closing reports result
 * code 2 by broadcast and EventBus.
 */
package com.netease.intelligent.kernel.vender.share

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.components.qrcode.QRCode
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.util.BroadcastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import kotlin.math.max

/**
 * 代码生成成图分享
 */
class CustomLayoutShareDialog : ShareDialog() {
    /**
     * Defaults to 0 when the extra is absent, and is passed unchecked to
     * ViewStub.setLayoutResource.
     */
    private val mLayoutId by lazy { intent.getIntExtra("LAYOUT_ID", 0) }
    private val mQrCodeContext: String? by lazy { intent.getStringExtra("QR_CODE_CONTENT") }
    private val mDesc: String? by lazy { intent.getStringExtra("DESC") }
    private var mContentView: View? = null
    /**
     * A lambda cannot travel inside the Intent, so initView copies it here from the companion's
     * static slot.
     */
    private var mLayoutInitializer: ((View) -> Unit)? = null

    /**
     * Lazy so the pixel conversion happens on first use; screenshots narrower than MIN_WIDTH are
     * scaled up to it.
     */
    private val MIN_WIDTH by lazy { UIUtils.dip2px(300) }
    private val BG_RROUND by lazy { UIUtils.dip2px(6) }
    private val QRCODE_SIZE by lazy { UIUtils.dip2px(60) }
    private val FOOTER_MARGIN by lazy { UIUtils.dip2px(15) }
    private val LOGO_HEIGHT by lazy { UIUtils.dip2px(25) }
    private val DESC_COLOR by lazy { resources.getColor(R.color.txt_3) }
    private val DESC_SIZE by lazy { resources.getDimensionPixelSize(R.dimen.txt_desc_2) }
    private val DESC_MARGIN by lazy { UIUtils.dip2px(2) }

    override fun getLayoutRes(): Int {
        return R.layout.kernel_layout_share_dialog_custom_layout
    }

    override fun initView() {
        super.initView()

        // Taking and then clearing the static slot means only the first dialog opened after
        // buildIntent receives the initializer, and the static no longer holds the lambda or
        // whatever it captures.
        mLayoutInitializer = sLayoutInitializer
        sLayoutInitializer = null

        val contentViewStub = findViewById<ViewStub>(R.id.vs_content)
        contentViewStub.setLayoutResource(mLayoutId)
        // inflate replaces the stub with the layout and returns the inflated root, which is later
        // screenshotted.
        mContentView = contentViewStub.inflate()
        mContentView?.let {
            mLayoutInitializer?.invoke(it)
        }
    }

    /**
     * Full-screen, top-aligned window with no decor padding, so the inflated layout controls its
     * own placement.
     */
    override fun initWindow() {
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)

            val params = it.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.TOP
            params.windowAnimations = R.style.kernel_BottomAnimation
            it.attributes = params
        }
    }

    /**
     * Does nothing if no content view was inflated.
     */
    override fun onShareClick(target: String) {
        mContentView?.let { contentView ->
            this.setLoadingListenter(DialogInterface.OnCancelListener {
                // Cancelling the loading mask reports code 2 for this target, the same code
                // onShareClose sends.
                BroadcastUtils.sendShareBroadcast(this, target, 2)
                EventBus.getDefault().post(ShareResultEvent(2))
            })
            // Image composition runs on a new thread and the result is delivered on the main
            // thread; any error goes to L::exception instead of sharing.
            Observable.just(true)
                    .subscribeOn(Schedulers.newThread())
                    .showLoadingMask(this)
                    .map {
                        val paint = Paint()
                        paint.isAntiAlias = true
                        paint.textSize = DESC_SIZE.toFloat()

                        // 收集分享信息，截屏作为分享
                        val contentBitmap = UIUtils.screenshotFromView(contentView, 0)

                        // 生成二维码
                        val qrBitmap = if (mQrCodeContext != null) {
                            // The QRCode module is installed on demand before Hub is asked for its
                            // API.
                            if (!Hub.isInstalled(QRCode::class)) {
                                Hub.install(QRCode::class)
                            }
                            val qrCodeApi = Hub.api(QRCodeApi::class)
                            qrCodeApi.createBitmap(mQrCodeContext!!, QRCODE_SIZE, QRCODE_SIZE)
                        } else null
                        // logo
                        val logoDrawable = resources.getDrawable(R.drawable.ic_netease_logo)
                        // 描述
                        val desc = mDesc
                        val bounds = Rect()
                        desc?.let {
                            paint.getTextBounds(it, 0, it.length, bounds)
                        }

                        // 绘制分享图
                        val width = Math.max(contentBitmap.width, MIN_WIDTH)
                        // Height is scaled by the same factor as width to keep the aspect ratio,
                        // e.g. a 270x540 screenshot with MIN_WIDTH 300 becomes 300x600.
                        val height = (contentBitmap.height * (width.toFloat() / contentBitmap.width)).toInt()
                        // The footer is as tall as the taller of the QR code and the
                        // logo-plus-description stack, plus a margin above and below, e.g. QR 60,
                        // logo 25, gap 2, text 14 gives max(60, 41) + 30 = 90.
                        val footerHeight = max(if (qrBitmap != null) QRCODE_SIZE else 0, LOGO_HEIGHT + DESC_MARGIN + bounds.height()) + FOOTER_MARGIN * 2
                        val bitmap = Bitmap.createBitmap(width, height + footerHeight, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        // The corners outside the rounded white rectangle stay transparent.
                        canvas.drawColor(Color.TRANSPARENT)

                        paint.color = Color.WHITE
                        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), (height + footerHeight).toFloat()), BG_RROUND.toFloat(), BG_RROUND.toFloat(), paint)
                        canvas.drawBitmap(contentBitmap, Rect(0, 0, contentBitmap.width, contentBitmap.height), Rect(0, 0, width, height), paint)

                        val logoLeft = FOOTER_MARGIN
                        // Centres the logo-plus-description stack vertically in the footer; with
                        // the numbers above, 600 + (90 - 41) / 2 = 624.
                        val logoTop = (height + (footerHeight - (LOGO_HEIGHT + DESC_MARGIN + bounds.height())) / 2)
                        // Logo width is scaled from its intrinsic size so it keeps its aspect
                        // ratio at LOGO_HEIGHT.
                        logoDrawable.setBounds(logoLeft, logoTop, logoLeft + (logoDrawable.intrinsicWidth * (LOGO_HEIGHT.toFloat() / logoDrawable.intrinsicHeight.toFloat())).toInt(), logoTop + LOGO_HEIGHT)
                        logoDrawable.draw(canvas)
                        desc?.let {
                            paint.color = DESC_COLOR
                            // drawText takes a baseline, placed the measured text height below the
                            // logo's bottom edge plus DESC_MARGIN.
                            canvas.drawText(it, FOOTER_MARGIN.toFloat(), (logoTop + LOGO_HEIGHT + DESC_MARGIN + bounds.height()).toFloat(), paint)
                        }

                        qrBitmap?.let {
                            // The QR code is inset FOOTER_MARGIN from the right edge and centred
                            // vertically in the footer, e.g. 600 + (90 - 60) / 2 = 615.
                            canvas.drawBitmap(it, (width - FOOTER_MARGIN - QRCODE_SIZE).toFloat(), (height + (footerHeight - QRCODE_SIZE) / 2).toFloat(), paint)
                        }

                        bitmap
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        val permissions = arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        // With storage permission already granted, the image is shared at once;
                        // otherwise a tips dialog comes first and sharing happens only in the
                        // grant callback. A null mFrom is passed as an empty string.
                        if (PermissionUtil.checkPermission(this, *permissions)) {
                            ShareUtil.doShareImage(this, it, target, mFrom ?: "")
                            this.finish()
                        } else {
                            PermissionsDialogs.showStorageTips(this) {
                                PermissionUtil.requestPermission(this, permissions, {
                                    ShareUtil.doShareImage(this, it, target, mFrom ?: "")
                                    this.finish()
                                })
                            }
                        }
                    }, L::exception)
        }
    }

    /**
     * Closing without sharing reports the "default" target with code 2.
     */
    override fun onShareClose() {
        BroadcastUtils.sendShareBroadcast(this, "default", 2)
        EventBus.getDefault().post(ShareResultEvent(2))
    }

    companion object {
        /**
         * A single shared slot, so a second buildIntent before the first dialog's initView
         * overwrites the earlier initializer.
         */
        private var sLayoutInitializer: ((View) -> Unit)? = null

        /**
         * Only LAYOUT_ID, DESC and QR_CODE_CONTENT are read in this class; the other extras are
         * written under their keys for use elsewhere.
         */
        fun buildIntent(
            targets: ArrayList<String>, from: String, layoutId: Int,
            desc: String?, qrCodeContext: String?,
            layoutInitializer: ((View) -> Unit)?,
            title: String? = null, content: String? = null,
            style: Int? = ShareDialog.STYLE_POPUP_FROM_BOTTOM): Intent {
            val intent = Intent(BaseApplication.getContext(), CustomLayoutShareDialog::class.java)
            intent.putStringArrayListExtra("SHARE_TARGET", targets)
            intent.putExtra("FROM", from)

            intent.putExtra("LAYOUT_ID", layoutId)
            sLayoutInitializer = layoutInitializer
            intent.putExtra("DESC", desc)
            intent.putExtra("QR_CODE_CONTENT", qrCodeContext)

            intent.putExtra("SHARE_TITLE", title)
            intent.putExtra("SHARE_CONTENT", content)
            // Casting to Serializable? selects the putExtra overload that accepts a nullable boxed
            // Int, so a null style is still stored.
            intent.putExtra("SHARE_STYLE", style as Serializable?)
            return intent
        }
    }

}
