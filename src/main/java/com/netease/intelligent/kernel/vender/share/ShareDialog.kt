/*
 * An activity styled as a dialog that shows a grid of share targets and reports the chosen target
 * or a dismissal to a listener. A builder puts the target keys, title, content and style into the
 * Intent, and passes the listener through the static sCallBack, which onCreate takes and clears.
 * onCreate reads the extras, then calls initWindow and initView, both of which subclasses may
 * override, after setContentView(getLayoutRes()). Each target key is mapped to an icon and a
 * label, and keys with no mapping are dropped. Tapping a target calls onClick and finishes the
 * activity. If no target was tapped, onDestroy calls onClose.
 */
package com.netease.intelligent.kernel.vender.share

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import code.solution.base.BaseApplication
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import java.io.Serializable
import java.util.ArrayList

open class ShareDialog : BaseActivity() {

    /**
     * onClick receives the raw target key, such as "weixin". onClose runs from onDestroy only when
     * no target was tapped.
     */
    interface OnShareItemClickListener {
        fun onClick(target: String)
        fun onClose()
    }

    companion object {
        /**
         * Like ImageShareDialog.buildIntent, this must run before the intent is started, because
         * it sets the static callback that onCreate consumes.
         */
        fun buildIntentForCommon(
            targets: ArrayList<String>,
            callBack: OnShareItemClickListener? = null,
            title: String? = null,
            content: String? = null,
            style: Int? = STYLE_POPUP_FROM_BOTTOM
        ): Intent {
            sCallBack = callBack
            val it: Intent = Intent(BaseApplication.getContext(), ShareDialog::class.java)
            it.putStringArrayListExtra(TARGET, targets)
            it.putExtra(TITLE, title)
            it.putExtra(CONTENT, content)
            it.putExtra(STYLE, style as Serializable?)
            return it
        }

        /**
         * Holds one pending listener at a time. The next onCreate takes it and resets it to null.
         */
        var sCallBack: OnShareItemClickListener? = null

        const val TARGET = "SHARE_TARGET"
        const val TITLE = "SHARE_TITLE"
        const val CONTENT = "SHARE_CONTENT"
        const val STYLE = "SHARE_STYLE"
        /**
         * No builder here sets FROM, so mFrom is null unless the caller adds this extra.
         */
        const val FROM = "FROM"

        val STYLE_POPUP_FROM_BOTTOM = 1
        val STYLE_DIALOG = 2
    }

    private var mTargetList: List<String>? = null

    private var mListener: OnShareItemClickListener? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mStyle = STYLE_POPUP_FROM_BOTTOM
    protected var mFrom: String? = null
    /**
     * Set once a target is tapped, which tells onDestroy whether to report a close.
     */
    private var hasShare = false

    private fun setOnItemClickListener(listener: OnShareItemClickListener?) {
        mListener = listener
    }

    /**
     * setContentView has to come before initWindow and initView, because both look up views or
     * depend on the inflated layout. getLayoutRes lets subclasses swap the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(getLayoutRes())

        setOnItemClickListener(sCallBack)
        sCallBack = null

        // A missing or empty list falls back to ShareInfo.DEFAULT_TARGET, so mTargetList is
        // non-null before initView runs.
        val extras = this.intent.getStringArrayListExtra(TARGET)
        if (extras != null && !extras.isEmpty()) {
            mTargetList = extras
        } else {
            mTargetList = ShareInfo.DEFAULT_TARGET
        }

        mFrom = intent.getStringExtra(FROM)

        mTitle = intent.getStringExtra(TITLE)
        mContent = intent.getStringExtra(CONTENT)
        // Read before initWindow and initView, since both branch on mStyle.
        mStyle = intent.getIntExtra(STYLE, STYLE_POPUP_FROM_BOTTOM)
        initWindow()

        hasShare = false

        // 点击空白处退出dialog
        findViewById<View>(R.id.close).setOnClickListener { finish() }
        // The safe call allows layouts without empty_layout. R.id.close has no safe call, so every
        // layout used here must contain it.
        findViewById<View>(R.id.empty_layout)?.setOnClickListener { finish() }



        initView()
    }

    protected open fun getLayoutRes(): Int {
        return R.layout.kernel_layout_share_dialog
    }

    /**
     * A bottom popup becomes a full-width sheet sized to its content. The dialog style only fixes
     * the width at 300 dp. Any other style value leaves the window unchanged.
     */
    protected open fun initWindow() {
        val window = window ?: return

        if (mStyle == STYLE_POPUP_FROM_BOTTOM) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            val wlp = window.attributes
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            wlp.windowAnimations = R.style.kernel_BottomAnimation
            window.attributes = wlp


        } else if (mStyle == STYLE_DIALOG) {
            val wlp = window.attributes
            wlp.width = UIUtils.dip2px(300)
            window.attributes = wlp
        }
    }

    /**
     * Empty or null title and content hide their views rather than showing blank text.
     */
    protected open fun initView() {
        val titleView = findViewById<TextView>(R.id.share_title)
        val contentView = findViewById<TextView>(R.id.share_content)

        if (!TextUtils.isEmpty(mContent)) {
            contentView.visibility = View.VISIBLE
            contentView.text = mContent
        } else {
            contentView.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(mTitle)) {
            titleView.visibility = View.VISIBLE
            titleView.text = mTitle
        } else {
            titleView.visibility = View.GONE
        }

        val layout = findViewById<GridLayout>(R.id.share_dialog_grid_layout)
        // Clears any views declared in the layout so that the grid holds only the targets built
        // below.
        layout.removeAllViews()
        // The original order is kept. Keys without a mapping return null and are skipped. For
        // example, ["qq", "foo", "sms"] yields two cells.
        for (target in mTargetList!!) {
            val view = buildTargetView(layout, target)
            if (view != null) {
                layout.addView(view)
            }
        }

        if (mStyle == STYLE_DIALOG) {
            titleView.textSize = 18F
            titleView.setTextColor(resources.getColor(R.color.txt_2))
            findViewById<View>(R.id.root).setBackgroundResource(R.drawable.bg_common_dialog)
        }

    }

    /**
     * finish only schedules destruction. The hasShare = true that the click handler sets right
     * after this call therefore still happens before onDestroy checks it.
     */
    protected open fun onShareClick(target: String) {
        mListener?.onClick(target)
        finish()
    }

    protected open fun onShareClose() {
        mListener?.onClose()
    }

    /**
     * Returns null when either resource id is 0, which means the key had no mapping.
     */
    private fun buildTargetView(parent: ViewGroup, target: String): View? {
        val tag = getTargetIconAndDescResource(target)
        if (tag[0] == 0 || tag[1] == 0) {
            return null
        }

        val view: View? = LayoutInflater.from(this).inflate(R.layout.kernel_layout_dialog_share_item, parent, false)
        val img = view!!.findViewById<ImageView>(R.id.share_dialog_item_img)
        val name = view.findViewById<TextView>(R.id.share_dialog_item_name)

        img.setImageResource(tag[0])
        name.setText(tag[1])

        view.setOnClickListener() {
            onShareClick(target)
            hasShare = true
        }

        return view
    }

    /**
     * 获取渠道的图标和描述文字资源
     */
    private fun getTargetIconAndDescResource(target: String): IntArray {
        // Zero marks "no resource". The match is exact and case-sensitive, so "QQ" or an unlisted
        // key returns [0, 0].
        var image = 0
        var textRes = 0

        when (target) {
            "qq" -> {
                image = R.drawable.ic_share_qq
                textRes = R.string.share_qq
            }
            "qqZone" -> {
                image = R.drawable.ic_share_qzone
                textRes = R.string.share_qzone
            }
            "weixin" -> {
                image = R.drawable.ic_share_wx
                textRes = R.string.share_wx
            }
            "weixinTimeLine" -> {
                image = R.drawable.ic_share_wx_friend
                textRes = R.string.share_wx_friend
            }
            "yixin" -> {
                image = R.drawable.ic_share_yx
                textRes = R.string.share_yx
            }
            "yixinTimeLine" -> {
                image = R.drawable.ic_share_yx_friend
                textRes = R.string.share_yx_friend
            }
            "weibo" -> {
                image = R.drawable.ic_share_wb
                textRes = R.string.share_wb
            }
            "sms" -> {
                image = R.drawable.ic_share_sms
                textRes = R.string.share_sms
            }
            "save" -> {
                image = R.drawable.scales_save_file_local
                textRes = R.string.share_save_local
            }
            "copy" -> {
                image = R.drawable.ic_share_link
                textRes = R.string.share_link
            }
            "email" -> {
                image = R.drawable.ic_share_email
                textRes = R.string.share_email
            }
        }

        return intArrayOf(image, textRes)
    }


    /**
     * onClose fires for every exit that did not go through a target tap, such as the close button,
     * the empty area or back. Clearing mListener releases this activity's reference to the
     * listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!hasShare) {
            onShareClose()
        }
        mListener = null
    }
}
