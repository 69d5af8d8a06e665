/*
 * Shows an offline state. It inflates sweeper_offline_layout, picks the device image by
 * SweeperConfig.isPro(), and builds two hint lines that each end in the same coloured, underlined
 * bind-Wi-Fi text followed by ";". Tapping either line forwards to OnHandleCallback.onBindWifi
 * when a callback is set, which callers do through setOnHandleCallback or the public field.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig

class OfflineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val mDeviceIcon by bindView<ImageView>(R.id.iv_device)
    private val mReconnectText by bindView<TextView>(R.id.reconnect_text)
    private val mReconnectText2 by bindView<TextView>(R.id.reconnect_text2)
    /**
     * Both click handlers read this at tap time, so it can be set or replaced after construction;
     * while it is null, taps do nothing.
     */
    var mOnHandleCallback: OnHandleCallback? = null

    init {
        initView(context)
    }

    fun setOnHandleCallback(onHandleCallback: OnHandleCallback?) {
        mOnHandleCallback = onHandleCallback
    }

    /**
     * 初始化视图
     */
    private fun initView(context: Context) {
        // The views used below come from this layout, so it is added first.
        addView(
            LayoutInflater.from(context).inflate(R.layout.sweeper_offline_layout, null),
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        )
        mDeviceIcon.setImageResource(if (SweeperConfig.isPro()) R.drawable.sweeper_offline_rv03 else R.drawable.sweeper_ic_connect_fail)
        // The colour and underline cover characters 0 to 4, so setSpan throws if the
        // kernel_bind_wifi string is shorter than four characters.
        val addWifi = SpannableString(resources.getString(R.string.kernel_bind_wifi))
        addWifi.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.blue_700B_303AB2
                )
            ), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        addWifi.setSpan(UnderlineSpan(), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // SpannableStringBuilder.append keeps the spans of the appended SpannableString, so each
        // line carries the styled link text after its own hint.
        val s1 = SpannableStringBuilder(resources.getString(R.string.sweeper_connect_fail_hint3))
            .append(addWifi)
            .append(";")
        mReconnectText.text = s1

        val s2 = SpannableStringBuilder(resources.getString(R.string.sweeper_connect_fail_hint6))
            .append(addWifi)
            .append(";")
        mReconnectText2.text = s2

        // The whole TextView responds to taps, not only the styled part.
        mReconnectText.setOnClickListener {
            if (mOnHandleCallback != null) {
                mOnHandleCallback?.onBindWifi()
            }
        }

        mReconnectText2.setOnClickListener {
            if (mOnHandleCallback != null) {
                mOnHandleCallback?.onBindWifi()
            }
        }
    }

    /**
     * Implemented by the host to receive actions from this view; both hint lines forward to
     * onBindWifi.
     */
    interface OnHandleCallback {
        fun onReconnect()
        fun onBindWifi()
    }
}
