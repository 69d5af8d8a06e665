/*
 * Click listener whose onClick is empty, so clicks on its view have no effect.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View

internal object DemoActivityOnCreate5 : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
