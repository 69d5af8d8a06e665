/*
 * Hosts the mail login fragment and closes itself when EventBus delivers an AuthEvent whose login
 * is true. Registration in onCreate is paired with unregistration in onDestroy, so the bus stops
 * delivering events to the destroyed activity.
 */
package com.netease.intelligent.kernel.login

import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.AuthEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MailLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_mail_login)
        supportFragmentManager.beginTransaction()
            .replace(R.id.mail_login_container, MailLoginFragment.newInstance())
            .commitAllowingStateLoss()
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onAuth(event: AuthEvent) {
        // Events with login false are ignored, so the screen stays open.
        if (event.login) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
