/*
 * Update prompt with a version label, a description and an update button. Set version, desc, force
 * and okListener before the first show, because onCreate reads them only once when filling the
 * views. With force set, the dialog cannot be cancelled by touch or back and its close icon is
 * hidden.
 */
package com.netease.intelligent.host.modules.update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.netease.intelligent.base.widget.CustomTextView
import com.netease.intelligent.host.R

class UpdateDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int): super(context, themeResId)

    var version: String? = null
    var desc: String? = null
    var force = false
    var okListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_layout_update_dialog)
        // Transparent window background so only the inflated layout is drawn.
        window?.run {
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        initView()
    }

    private fun initView() {
        findViewById<CustomTextView>(R.id.update_hint)?.run {
            text = context.resources.getString(R.string.host_update_hint)
        }
        findViewById<Button>(R.id.ok)?.run {
            text = context.resources.getString(R.string.host_update_now)
        }
        findViewById<CustomTextView>(R.id.update_version)?.run {
            text = "v${version}"
        }
        findViewById<CustomTextView>(R.id.content)?.run {
            text = desc
        }
        // Forcing also blocks back-press and outside-touch dismissal.
        if (force) {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            findViewById<ImageView>(R.id.close)?.run {
                visibility = View.GONE
            }
        }
        // The listener is attached even when forced, but the view is then gone.
        findViewById<ImageView>(R.id.close)?.run {
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<Button>(R.id.ok)?.run {
            // Only invokes the callback; the dialog stays open unless okListener dismisses it.
            setOnClickListener {
                okListener?.invoke()
            }
        }
    }
}
