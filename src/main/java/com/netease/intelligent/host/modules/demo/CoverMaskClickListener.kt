/*
 * On click, shows an alert mask on the activity, then finishes it and shows the demo entry again
 * after a delay.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.util.L
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class CoverMaskClickListener(val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.showAlertMask("准备覆盖！")
        val function: (Throwable) -> Unit = CoverMaskErrorHandler(L)
        // The timer emits once after one second and goes to CoverMaskTimerConsumer; any error goes
        // to CoverMaskErrorHandler.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(
                CoverMaskTimerConsumer(this),
                function
        )
    }
}
