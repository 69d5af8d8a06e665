/*
 * A full-size placeholder panel shown in place of a list: it inflates a layout holding an image, a
 * message and a button, and exposes the message and button for callers to fill in. The two show
 * methods only toggle the button, so one view serves both an empty state with a call to action and
 * an error state without one.
 */
package com.netease.intelligent.host.modules.shareequip.home.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.netease.intelligent.host.R

class ShareEquipEmptyView : RelativeLayout {
    private var emptyImage: ImageView? = null
    var emptyTextView: TextView? = null;
    var buyButton: Button? = null;

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.host_layout_shareequip_empty, this)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        emptyImage = findViewById(R.id.host_shareequip_empty_image);
        emptyTextView = findViewById(R.id.home_shareequip_empty_text);
        // Each view is looked up once here and stays null if the layout lacks that id, which is
        // why callers use safe calls.
        buyButton = findViewById(R.id.equip_entry_submit);
    }

    fun showErrorView() {
        buyButton?.visibility = View.GONE;
    }

    fun showEmptyView() {
        buyButton?.visibility = View.VISIBLE;
    }
}
