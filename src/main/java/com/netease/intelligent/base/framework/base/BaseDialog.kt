/*
 * Base for app dialogs that applies R.style.DialogTheme unless a theme is passed, and keeps a
 * failing dismiss from propagating.
 */
package com.netease.intelligent.base.framework.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.L

abstract class BaseDialog : Dialog {
    protected constructor(context: Context) : super(context, R.style.DialogTheme)

    protected constructor(context: Context, theme: Int) : super(context, theme)

    protected constructor(context: Context,
                          cancelable: Boolean,
                          cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        // Any exception from the platform dismiss is logged through L and swallowed, so callers
        // need no try block around dismissal.
        try {
            super.dismiss()
        } catch (exception: Exception) {
            L.exception(exception)
        }
    }

}
