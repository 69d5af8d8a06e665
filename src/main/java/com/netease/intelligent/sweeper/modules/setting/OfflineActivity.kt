/*
 * Shows a static offline screen by inflating its layout after the base activity has done its own
 * setup.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.os.Bundle

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.sweeper.R

class OfflineActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_offline)
    }
}
