/*
 * Shows HTML text whose images load through CustomRemoteImageGetter and whose links can be
 * restyled or intercepted. setText swaps each URLSpan for a ClickableSpan that reads the two
 * handler fields only at draw and click time, so handlers set after the text still take effect.
 * Without a click listener the original span's own click runs, and drawing falls back to the
 * original span in the same way.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import org.sufficientlysecure.htmltextview.HtmlTextView
import org.sufficientlysecure.htmltextview.LocalLinkMovementMethod

class CustomTextView : HtmlTextView{

    private val mSpacingMult = 1.2f
    private var mSpacingAdd = 0f
    private var mUrlDrawStateHandler: ((ds: TextPaint) -> Unit)? = null
    private var mUrlClickListener: ((url: String) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        setLineSpacing(mSpacingAdd, mSpacingMult)
    }

    override fun setHtml(resId: Int) {
        super.setHtml(resId, CustomRemoteImageGetter(this))
    }

    override fun setHtml(html: String) {
        super.setHtml(html, CustomRemoteImageGetter(this))
    }

    fun setUrlDrawStateHandler(action: ((ds: TextPaint) -> Unit)?) {
        mUrlDrawStateHandler = action
    }

    fun setUrlClickListener(action: ((url: String) -> Unit)? = null) {
        mUrlClickListener = action
    }

    // Replaces every URLSpan with a clickable span that routes clicks and drawing through the handlers, if set
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // A null text becomes an empty builder, and copying into a builder lets spans be swapped
        // without touching the caller's text.
        val linkedText = SpannableStringBuilder(text ?: "")
        val urls = linkedText.getSpans(0, linkedText.length, URLSpan::class.java)
        for (span in urls) {
            val start = linkedText.getSpanStart(span)
            val end = linkedText.getSpanEnd(span)
            // Start, end and flags are read before the span is removed, so the replacement covers
            // the same range with the same flags.
            val flags = linkedText.getSpanFlags(span)
            val click = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (mUrlClickListener != null) {
                        mUrlClickListener?.invoke(span.url)
                    } else {
                        span.onClick(widget)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    // invoke returns Unit, never null, so the original span's styling applies only
                    // when no handler is set.
                    mUrlDrawStateHandler?.invoke(ds) ?: span.updateDrawState(ds)
                }
            }
            // Removing the URLSpan leaves only the replacement span to handle a tap on that range.
            linkedText.removeSpan(span)
            linkedText.setSpan(click, start, end, flags)
        }
        super.setText(linkedText, type)
        // Set after every setText so that taps on the replaced spans are dispatched to them.
        movementMethod = LocalLinkMovementMethod.getInstance()
    }
}
