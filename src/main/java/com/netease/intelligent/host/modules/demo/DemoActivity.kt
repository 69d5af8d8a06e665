package com.netease.intelligent.host.modules.demo

import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.host.R

/** The developer demo screen; its buttons' listeners beside this file are not joined yet. */
class DemoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_demo)
    }
}
