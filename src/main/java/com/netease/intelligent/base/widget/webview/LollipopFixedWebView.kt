/*
 * Builds a WebView whose Context is replaced, on API 21 and 22 only, by one made through
 * createConfigurationContext with an empty Configuration; on every other level the given Context
 * is passed through unchanged. Every constructor sends its Context through getFixedContext before
 * calling WebView.
 */
package com.netease.intelligent.base.widget.webview

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

open class LollipopFixedWebView : WebView {
    companion object {
        fun getFixedContext(context: Context): Context {
            // The range is inclusive, so levels 21 and 22 qualify and 23 does not.
            return if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(Configuration()) else context
        }
    }

    constructor(context: Context) : super(getFixedContext(context))
    constructor(context: Context, attributeSet: AttributeSet?) : super(getFixedContext(context), attributeSet)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(getFixedContext(context), attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(getFixedContext(context), attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, privateBrowsing: Boolean) : super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing)
}
