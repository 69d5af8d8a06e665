/*
 * Shows a static screen for an empty measurement result; the companion buildIntent is how callers
 * start it, and it adds no extras.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.scales.R

class MeasureResultEmptyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_measure_reault_empty)
    }

    companion object {
        /**
         * Only sets the target class, so the screen needs no input data.
         */
        fun buildIntent(context: Context): Intent = Intent(context, MeasureResultEmptyActivity::class.java)
    }
}
