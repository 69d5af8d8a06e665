package com.netease.intelligent.host.modules.demo

import android.content.Intent
import code.solution.base.BaseApplication

/** Opens the developer demo screen (reached by a long press on the home title in non-release builds). */
object DemoEntry {

    fun show() {
        val context = BaseApplication.getContext()
        context.startActivity(Intent(context, DemoActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
