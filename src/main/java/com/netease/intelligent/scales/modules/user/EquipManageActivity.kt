/*
 * Hosts equipment management and swaps a bound or an unbound fragment into fl_content. It first
 * picks the fragment from the currently focused equipment. After that it follows EquipPresenter
 * events for this product to switch fragments. An unbind event finishes the activity.
 */
package com.netease.intelligent.scales.modules.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables

class EquipManageActivity : BaseActivity() {

    private val mContentFL: FrameLayout by bindView(R.id.fl_content)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_equip_manage)

        init()
    }

    private fun init() {
        // If the focus lookup completes with no item, the fallback source shows the unbind
        // fragment and completes, so the success callback runs only when focused equipment exists.
        ScalesManager.getFocusEquip()
            .observeOn(AndroidSchedulers.mainThread())
            .switchIfEmpty {
                // The subscriber must get onSubscribe before any other signal, so an empty
                // disposable is passed first.
                it.onSubscribe(Disposables.empty())
                replaceFragment(EquipManageUnbindFragment())
                it.onComplete()
            }
            .subscribe({
                replaceFragment(EquipManageBindFragment())
            }, {
                L.exception(it)
            })

        // The event stream is disposed on ON_DESTROY, and its callbacks run on the main thread.
        EquipPresenter
            .get(ScalesConfig.productId)
            .flow()
            .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Type 0 shows the bound fragment. Type 1 shows the unbind fragment and closes the
                // activity. Any other type is ignored.
                when (it.type) {
                    0 -> {
                        replaceFragment(EquipManageBindFragment())
                    }
                    1 -> {
                        replaceFragment(EquipManageUnbindFragment())
                        finish()
                    }
                }
            }, {
                L.exception(it)
            })
    }

    /**
     * Events arrive asynchronously, so commitAllowingStateLoss lets a replace happen even after
     * state is saved. Because nothing goes on the back stack, Back leaves the activity instead of
     * restoring an earlier fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(mContentFL.id, fragment)
            .disallowAddToBackStack()
            .commitAllowingStateLoss()

    }

    companion object {
        fun buildIntent(context: Context): Intent {
            return Intent(context, EquipManageActivity::class.java)
        }
    }

}
