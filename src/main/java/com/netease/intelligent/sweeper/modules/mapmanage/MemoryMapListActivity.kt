/*
 * Provides a list screen that adds nothing to the base memory-map list activity, along with a
 * factory for its launch intent.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.content.Intent
import android.os.Bundle

import code.solution.base.BaseApplication

class MemoryMapListActivity : BaseMemoryMapListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val TAG = "MemoryMapListActivity"
        /**
         * The intent carries no extras, unlike the replace screen's intent.
         */
        fun buildIntent(): Intent {
            return Intent(BaseApplication.getContext(), MemoryMapListActivity::class.java)
        }
    }
}
