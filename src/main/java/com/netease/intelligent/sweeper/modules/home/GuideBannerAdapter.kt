/*
 * Fills guide banner pages, all inflated from one layout, choosing content by page position and
 * ignoring the bound data item. The first page shows an instruction button only when the config's
 * instruction URL is not blank, and picks its image from SweeperConfig.isPro(). The second page
 * hides the button and shows a fixed image.
 */
package com.netease.intelligent.sweeper.modules.home

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.SweeperProductConfig
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class GuideBannerAdapter(
    private val context: Context,
    private val config: SweeperProductConfig
) : BaseBannerAdapter<Any>() {

    /**
     * holder may be null, so both lookups and every later view call use safe calls and then do
     * nothing.
     */
    override fun bindData(holder: BaseViewHolder<Any>?, data: Any?, position: Int, pageSize: Int) {
        val tvBtn: TextView? = holder?.findViewById(R.id.tv_btn)
        val iv: ShapeableImageView? = holder?.findViewById(R.id.iv)

        // Positions other than 0 and 1 fall through without any change to the views.
        when (position) {
            0 -> {
                if (config.instructionUrl.isNotBlank()) {
                    tvBtn?.visibility = View.VISIBLE
                    tvBtn?.setOnClickListener {
                        SettingEntry.showInstruction(context)
                    }
                } else {
                    tvBtn?.visibility = View.GONE
                }

                iv?.setImageResource(
                    if (SweeperConfig.isPro()) R.drawable.sweeper_welcome_rv03
                    else R.drawable.sweeper_welcome_rv02
                )
            }
            1 -> {
                tvBtn?.visibility = View.GONE
                iv?.setImageResource(R.drawable.sweeper_welcome_2)
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.sweeper_item_guide_banner
    }
}
