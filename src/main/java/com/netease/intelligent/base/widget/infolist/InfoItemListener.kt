/*
 * Callback that a NormalItem invokes when its row is clicked.
 */
package com.netease.intelligent.base.widget.infolist

interface InfoItemListener {
    fun onClick()
}
