/*
 * Shows the share dialog with an overlay-colored background behind its content. buildIntent stores
 * the click callback and packs the targets and popup style into the launching intent. initView
 * recolors the root view after the parent has built the layout.
 */
package com.netease.intelligent.kernel.vender.share

import android.content.Intent
import android.view.View
import code.solution.base.BaseApplication
import com.netease.intelligent.kernel.R

class TransparentBgShareDialog : ShareDialog()  {

    override fun initView() {
        super.initView()
        this.findViewById<View>(R.id.root).setBackgroundColor(this.resources.getColor(R.color.overlay))
    }

    companion object {
        /**
         * 构造[Intent]
         * @param targets 分享平台列表
         * @param callBack 分享点击回调
         * @param style 分享弹出样式
         * @return [Intent]
         */
        fun buildIntent(
            targets: ArrayList<String>,
            callBack: OnShareItemClickListener? = null,
            style: Int? = ShareDialog.STYLE_POPUP_FROM_BOTTOM
        ): Intent {
            // Each call replaces the stored callback, which is kept on the class rather than in
            // the intent.
            sCallBack = callBack
            val intent = Intent(BaseApplication.getContext(), TransparentBgShareDialog::class.java)
            intent.putStringArrayListExtra("SHARE_TARGET", targets)
            intent.putExtra("SHARE_STYLE", style)
            return intent
        }
    }
}
