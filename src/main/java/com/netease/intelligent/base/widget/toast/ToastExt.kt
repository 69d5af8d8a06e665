/*
 * Builds toasts whose view is an inflated layout. makeToast resolves the text, inflates the view,
 * adds a one-shot layout listener that rewraps the text to the measured width through
 * autoSplitText, and wraps a platform Toast or a CustomToast behind ToastInterface. showToast
 * cancels the last shown toast on the UI thread before showing a new one.
 */
package com.netease.intelligent.base.widget.toast

import android.content.Context
import android.text.TextPaint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import code.solution.base.BaseApplication
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionUtil

object ToastExt {
    /**
     * Last toast shown by showToast. It is read and written only inside that method's UI-thread
     * block, so each new toast can cancel the previous one.
     */
    private var toast: ToastInterface? = null

    fun makeToast(
        message: String? = null,
        messageRes: Int? = null,
        duration: Int = Toast.LENGTH_SHORT,
        layoutRes: Int? = null
    ): ToastInterface {
        val context = BaseApplication.getContext()
        // The text comes from message first, then from the messageRes string, and otherwise is an
        // empty string.
        val msg = message ?: if (messageRes != null) context.resources.getString(messageRes) else ""
        val inflate =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutRes ?: R.layout.toast, null)
        val msgTextView = inflate.findViewById<TextView>(R.id.message)?.also {
            it.text = msg
        }
        // Wrapping needs the real width, which is only known after layout. The listener removes
        // itself so that it runs once.
        msgTextView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                msgTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val autoSplitText = autoSplitText(msgTextView)
                if (!TextUtils.isEmpty(autoSplitText) && autoSplitText != msgTextView.text.toString()) {
                    msgTextView.text = autoSplitText
                }
            }

        })
        // With notifications enabled the platform Toast is used, otherwise CustomToast. In both
        // cases the wrapper's view is replaced by the inflated layout.
        return if (PermissionUtil.isNotificationEnabled()) {
            ToastAdapter(
                Toast.makeText(context.applicationContext, msg, duration)
            )
        } else {
            CustomToastAdapter(
                CustomToast.makeText(
                    context.applicationContext, msg, duration
                )
            )
        }.also { it.view = inflate }
    }

    fun showToast(
        message: String? = null,
        messageRes: Int? = null,
        duration: Int = Toast.LENGTH_SHORT,
        layoutRes: Int? = null
    ) {
        // Nothing is shown when message is null or empty and no resource id is given.
        if (!TextUtils.isEmpty(message) || messageRes != null) {
            BaseApplication.runOnUIThread {
                try {
                    toast?.cancel()
                    val makeToast = makeToast(message, messageRes, duration, layoutRes)
                    makeToast.show()
                    toast = makeToast
                } catch (e: Throwable) {
                    L.exception(e)
                    toast = null
                }
            }
        }
    }

    private fun autoSplitText(tv: TextView): String {
        val origin = tv.text.toString()
        val tvPaint: TextPaint = tv.paint //paint，包含字体等信息
        val tvWidth = (tv.width - tv.paddingLeft
                - tv.paddingRight).toFloat() //控件可用宽度
        //将原始文本按行拆分
        val lines: Array<String> = origin.replace("\r".toRegex(), "").split("\n".toRegex())
            .dropLastWhile { it.isEmpty() }.toTypedArray()
        val sbNewText = StringBuilder()
        for (line in lines) {
            if (tvPaint.measureText(line) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(line)
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                var lineWidth = 0f
                var cnt = 0
                // Example: with an available width of 100 and each character 30 wide, "abcd" adds
                // a, b and c to reach 90. Adding d makes 120, so a newline is appended, the width
                // is reset and cnt steps back so that d is measured again on the new line. The
                // result is "abc\nd".
                while (cnt != line.length) {
                    val ch = line[cnt]
                    lineWidth += tvPaint.measureText(ch.toString())
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch)
                    } else {
                        sbNewText.append("\n")
                        lineWidth = 0f
                        --cnt
                    }
                    ++cnt
                }
            }
            sbNewText.append("\n")
        }
        //把结尾多余的\n去掉
        if (!origin.endsWith("\n") && sbNewText.isNotEmpty()) {
            sbNewText.deleteCharAt(sbNewText.length - 1)
        }
        return sbNewText.toString()
    }

}
