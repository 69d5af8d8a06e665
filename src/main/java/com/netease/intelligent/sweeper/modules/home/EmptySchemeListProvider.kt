/*
 * Returns a new empty ArrayList of clean schemes on every call, so callers never share one.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.CleanScheme

internal object EmptySchemeListProvider : (() -> List<CleanScheme>) {
    override fun invoke(): List<CleanScheme> {
        return ArrayList<CleanScheme>()
    }
}
