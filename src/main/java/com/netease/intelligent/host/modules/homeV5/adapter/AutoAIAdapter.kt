/*
 * Fills a banner view with SceneTmpl items: the banner library asks for the page layout and then
 * calls bindData once for each page it shows.
 */
package com.netease.intelligent.host.modules.homeV5.adapter

import com.google.android.material.imageview.ShapeableImageView
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.store.entry.scene.SceneTmpl
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * The auto-scene template banner: each page shows a template's summary picture.
 */
class AutoAIAdapter : BaseBannerAdapter<SceneTmpl>() {

    /**
     * Every view type returns this same layout, so all banner pages share one look.
     */
    override fun getLayoutId(viewType: Int): Int = R.layout.host_item_ai

    override fun bindData(holder: BaseViewHolder<SceneTmpl>, data: SceneTmpl, position: Int, pageSize: Int) {
        // Only summaryImgUrl is used; UIUtils.loadImage puts it into iv_bg, and no other field of
        // the template is shown.
        UIUtils.loadImage(data.summaryImgUrl, holder.findViewById<ShapeableImageView>(R.id.iv_bg))
    }
}
