/*
 * Opens URLs in an equipment web screen, a simple web screen or the system viewer, and sends
 * bridge URLs to native adapters. go rebuilds the shared adapter list on each call with five base
 * adapters. For continued bind requests whose equipment is in the bind cache, it also adds a
 * started business adapter. It then asks the adapters in list order to handle the URL, and the
 * first one that accepts it makes go return CODE_OK.
 */
package com.netease.intelligent.hybrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import code.solution.base.BaseApplication
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.util.L
import com.netease.intelligent.hybrid.base.AppInfoAdapter
import com.netease.intelligent.hybrid.base.BusinessAdapter
import com.netease.intelligent.hybrid.base.CommonCryptoAdapter
import com.netease.intelligent.hybrid.base.RouterAdapter
import com.netease.intelligent.hybrid.base.UiAdapter
import com.netease.intelligent.hybrid.base.WifiBindAdapter
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.equip.WebEquipActivity
import com.netease.intelligent.hybrid.webview.SimpleWebActivity
import com.netease.intelligent.kernel.bind.util.BindEquipCache

class HybridEntry : BaseEntry() {
    companion object {
        /**
         * Shared across calls to go, which clears and refills it each time, so it holds only the
         * adapters of the latest call.
         */
        private val mAdapterList = ArrayList<BaseBridgeAdapter>()

        fun showWebEquip(url: String, title: String?, productId: Int?, barColor: Int? = null) {
            startActivity(WebEquipActivity.buildIntent(BaseApplication.getContext(), url, title, productId, barColor))
        }

        fun showSimpleWeb(context: Context, url: String) {
            startActivity(SimpleWebActivity.buildIntent(context, url))
        }

        /**
         * Any exception from parsing the URL or starting the viewer is logged and not rethrown.
         */
        fun showInSystem(url: String?) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } catch (e: Exception) {
                L.exception(e)
            }
        }

        /**
         * Returns CODE_OK when some adapter's handle accepts the URL, otherwise CODE_UNKNOW_API.
         */
        fun go(activity: Activity, url: String) : Int {
            mAdapterList.clear()
            mAdapterList.addAll(arrayOf(
                UiAdapter(AdapterType.TYPE_NATIVE, activity, null),
                AppInfoAdapter(AdapterType.TYPE_NATIVE, activity, null),
                RouterAdapter(AdapterType.TYPE_NATIVE, activity, null),
                CommonCryptoAdapter(AdapterType.TYPE_NATIVE, activity, null),
                WifiBindAdapter(AdapterType.TYPE_NATIVE, activity, null)
            ))

            val uri = Uri.parse(url)
            if (uri.path == "/bindEquip") {
                // A missing continued parameter counts as "0", so only an explicit continued=1 can
                // add the business adapter.
                val continued = uri.getQueryParameter("continued") ?: "0"
                if (continued == "1") {
                    val equipId = uri.getQueryParameter("id")
                    if (equipId != null) {
                        // If the id is not in the bind cache, no business adapter is added and
                        // only the five base adapters see the URL.
                        val equip = BindEquipCache.getEquip(equipId)
                        if (equip != null) {
                            val businessAdapter = BusinessAdapter(AdapterType.TYPE_NATIVE, activity, null, equip.productId)
                            // The business adapter is started before it is appended, and it sits
                            // last, so it is asked only after the five base adapters decline.
                            businessAdapter.start()
                            mAdapterList.add(businessAdapter)
                        }
                    }
                }
            }

            // The first adapter whose handle returns true wins, and the adapters after it are not
            // asked.
            for (adapter in mAdapterList) {
                if (adapter.handle(url, null)) {
                    return CODE_OK
                }
            }
            return CODE_UNKNOW_API
        }
    }
}
