/*
 * Click listener with an empty onClick, so a click on its view does nothing.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View

internal object DemoActivityOnCreate58 : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
