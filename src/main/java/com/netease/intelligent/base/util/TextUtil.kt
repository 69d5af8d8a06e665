/*
 * Puts the text on the system clipboard as plain text with a null label, replacing the current
 * primary clip.
 */
package com.netease.intelligent.base.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object TextUtil {

    /** Puts [text] on the clipboard. */
    @JvmStatic
    fun copy(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
