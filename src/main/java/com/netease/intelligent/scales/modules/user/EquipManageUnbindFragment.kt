/*
 * Fragment shown when no equipment is bound. Its bind button looks up the configured product and
 * opens BindActivity with that product's id. Its learn-more row opens ScalesConfig.URL_KNOW_MORE
 * in whatever app handles ACTION_VIEW.
 */
package com.netease.intelligent.scales.modules.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.bind.BindActivity

class EquipManageUnbindFragment: BaseFragment() {

    private val mBindBtn: Button by bindView(R.id.btn_bind)
    private val mLearnMoreBtn: LinearLayout by bindView(R.id.ll_learn_more)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_equip_manager_unbind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        mBindBtn.setOnClickListener {
            toBind()
        }
        mLearnMoreBtn.setOnClickListener {
            // activity is null once the fragment is detached, and then the click does nothing.
            activity?.let {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(ScalesConfig.URL_KNOW_MORE)
                // Starting the intent only when some app resolves it avoids
                // ActivityNotFoundException on devices with no handler.
                if (intent.resolveActivity(it.packageManager) != null) {
                    this.startActivity(intent)
                }
            }
        }
    }

    private fun toBind() {
        // The activity is captured before the asynchronous lookup, and the intent is later built
        // against that captured instance.
        activity?.let { activity ->
            ProductPresenter
                .getProductById(ScalesConfig.productId)
                .subscribe({
                    startActivity(BindActivity.buildIntent(activity, it.id))
                }, {
                    L.exception(it)
                })
        }
    }

    /**
     * The visibility hooks are empty, so this fragment does no work when it is shown, re-shown
     * from cache or hidden.
     */
    override fun onFirstVisible() {

    }

    override fun onVisibleFromCache() {

    }

    override fun onHidden() {

    }

}
