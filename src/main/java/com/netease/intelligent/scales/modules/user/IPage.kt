/*
 * Contract for a step page: done() validates and commits the input, while show() and hide() toggle
 * the page.
 */
package com.netease.intelligent.scales.modules.user

import com.netease.intelligent.kernel.store.entry.UserProfile

interface IPage {
    /**
     * @return 是否提交完成
     */
    fun done(): Boolean

    fun show(userProfile: UserProfile)
    fun hide()
}
