/*
 * Object whose show() opens DemoActivity via BaseEntry's startActivity.
 */
package com.netease.intelligent.scales.modules.demo

import com.netease.intelligent.base.framework.BaseEntry

object DemoEntry : BaseEntry() {
    fun show() {
        startActivity(DemoActivity::class.java)
    }
}
