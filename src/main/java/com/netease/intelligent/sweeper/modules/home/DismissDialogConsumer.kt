/*
 * Adapts a ModeControlDialog dismissal to an RxJava Consumer, so any emitted value, including
 * null, closes it.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.modules.widget.ModeControlDialog
import io.reactivex.functions.Consumer

class DismissDialogConsumer(private val dialog: ModeControlDialog) : Consumer<Any> {
    /**
     * 关闭弹框
     */
    override fun accept(t: Any?) {
        dialog.dismiss()
    }
}
