/*
 * A clickable banner shows localized title and body text for a fault code and, when tapped, opens
 * a help link built from a product-config URL plus the code. setData chooses the visibility and
 * text. While no URL is stored, setData also fetches it from SweeperManager on an IO thread and
 * delivers it on the main thread. The click handler does nothing until that URL has arrived.
 * setErrorRsp maps a TrapMapRsp with a non-empty url to fault code 0x202 through setData.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.rsp.ErrorRsp
import com.netease.intelligent.sweeper.model.rsp.TrapMapRsp
import com.netease.intelligent.sweeper.modules.error.SweeperErrorActivity
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ErrorToast @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val mTitle: TextView by bindView(R.id.title)
    private val mContent: TextView by bindView(R.id.content)

    /**
     * This stays null until the product-config request succeeds; a failed request leaves it null,
     * so the next setData call asks again.
     */
    private var mExceptionUrl: String? = null
    private var mFaultCode: Int = -1
    private var mFaultType: Int = -1

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.sweeper_error_toast_layout, null)

        addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ))

        // Clicks that come before the URL has arrived are ignored.
        view.setOnClickListener {
            if (mExceptionUrl == null){
                return@setOnClickListener
            }

            // In the pro configuration, 0x202 opens SweeperErrorActivity instead of a link; every
            // other code, and every code outside pro, goes to the URL.
            if (SweeperConfig.isPro()){
                if (mFaultCode != 0x202){
                    Entry.go(mExceptionUrl + mFaultCode)
                } else {
                    context.startActivity(SweeperErrorActivity.buildIntent(context))
                }
            } else {
                // The code is appended in decimal, so 0x202 outside the pro configuration gives a
                // link ending in 514.
                Entry.go(mExceptionUrl + mFaultCode)
            }
        }
    }

    fun setData(faultType: Int, faultCode: Int) {
        mFaultCode = faultCode
        mFaultType = faultType

        // Only fault type 1 shows the toast; any other type hides it but still stores both codes.
        if (faultType == 1) {
            visibility = View.VISIBLE

            try {
                // Resource names are built from the decimal code, so 0x202 gives
                // sweeper_514_error_title and sweeper_514_error_content.
                val titleKey = "sweeper_${faultCode}_error_title"
                val contentKey = "sweeper_${faultCode}_error_content"
                val titleResId = resources.getIdentifier(titleKey, "string", context.packageName)
                val contentResId = resources.getIdentifier(contentKey, "string", context.packageName)
                // getIdentifier returns 0 for a missing name and getString(0) throws, so a code
                // with no strings lands in the catch block and hides the toast.
                val title = resources.getString(titleResId)
                val content = resources.getString(contentResId)
                mTitle.text = title
                mContent.text = content
            } catch (e: Exception) {
                L.exception(e)
                visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }

        // This runs whatever the faultType is, so the URL is fetched even while the toast is
        // hidden.
        if (mExceptionUrl == null) {
            SweeperManager.get().getProductConfig()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        mExceptionUrl = it.exceptionUrl
                    }, Consumer {
                        L.exception(it)
                    })

        }
    }

    fun setErrorRsp(rsp: ErrorRsp) {
        // Any other response, including a TrapMapRsp with an empty url, hides the toast and leaves
        // the stored codes unchanged.
        if (rsp is TrapMapRsp && rsp.url.isNotEmpty()) {
            setData(1, 0x202)
        } else {
            visibility = View.GONE
        }
    }
}
