/*
 * On click, shows an alert mask on the activity and finishes the activity one second later.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.util.L
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class FinishMaskClickListener(val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showAlertMask("准备关闭！")
        val function: (Throwable) -> Unit = FinishMaskErrorHandler(L)
        // The single timer tick goes to FinishMaskTimerConsumer, and errors are handed to
        // FinishMaskErrorHandler with L.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(
                FinishMaskTimerConsumer(this),
                function
        )
    }
}
