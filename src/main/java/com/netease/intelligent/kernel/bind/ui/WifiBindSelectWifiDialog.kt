/*
 * Shows a bottom-sheet dialog that scans nearby Wi-Fi and lets the user pick a network, reporting
 * its BSSID, SSID, frequency and capabilities through the selection callback. The caller sets the
 * saved home networks and current SSID before calling show(), since show() starts the scan that
 * fills the lists. The scan result is split by band, de-duplicated by SSID and sorted. The adapter
 * then renders saved networks first, 2.4 GHz scans next and 5 GHz scans last as one flat list.
 * Only saved and 2.4 GHz rows are given a click handler, which invokes the callback and dismisses.
 */
package com.netease.intelligent.kernel.bind.ui

import android.content.Context
import android.net.wifi.ScanResult
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.WifiHelper
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.FlyProgressBar
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.store.entry.HomeWifi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The callback is nullable; when it is null, tapping a row only dismisses the dialog.
 */
class WifiBindSelectWifiDialog(
    context: Context,
    private val mSelectHandler: ((bssid: String, ssid: String, frequency: Int, capabilities: String?) -> Unit)?
) : BaseDialog(context, R.style.DialogTheme) {

    private val mContentRV: RecyclerView by bindView(R.id.rv_scheme)
    private val mCancelTV: TextView by bindView(R.id.tv_cancel)
    private val mLoadingPB: FlyProgressBar by bindView(R.id.pb_loading)

    /**
     * These hold de-duplicated, sorted scan results and are rebuilt on each scan emission; the
     * adapter indexes into them after the saved-network block.
     */
    private val mScanResultList24G = arrayListOf<ScanResult>()
    private val mScanResultList5G = arrayListOf<ScanResult>()
    private val mWifiHelper: WifiHelper = WifiHelper()

    /**
     * This is also the first block of adapter rows; its size shifts every later position, so
     * replacing it without a rescan or notify leaves rows stale.
     */
    private var mSavedHomeWifiList: List<HomeWifi>? = null
    private var mCurrentSsid: String? = null

    /**
     * Every scan started by show() is added here; destroy() disposes them all, and per RxJava any
     * scan added after that is disposed immediately.
     */
    private var disposables = CompositeDisposable()

    init {
        setContentView(R.layout.kernel_dialog_bind_select_wifi)
        setCanceledOnTouchOutside(true)
        // The window is stretched to full width and pinned to the bottom, with its background
        // cleared and a 50dp top padding on the decor view, so the layout draws its own sheet.
        window?.apply {
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                y = UIUtils.dip2px(0)
                horizontalMargin = UIUtils.dip2px(0).toFloat()
                windowAnimations = R.style.Animation_Dialog_Bottom
            }
            decorView?.setPadding(0, UIUtils.dip2px(50), 0, 0)
            setBackgroundDrawable(null)
        }
        mContentRV.layoutManager = LinearLayoutManager(context)
        mContentRV.adapter = BindSelectWifiAdapter()
        mCancelTV.setOnClickListener {
            dismiss()
        }
    }

    fun setSavedHomeWifiList(savedHomeWifiList: List<HomeWifi>?) {
        this.mSavedHomeWifiList = savedHomeWifiList
    }

    fun setCurrentSsid(ssid: String?) {
        mCurrentSsid = ssid
    }

    /**
     * Each call starts a fresh scan, so reopening the dialog refreshes the list instead of showing
     * old results.
     */
    override fun show() {
        super.show()
        getData()
    }

    fun destroy() {
        disposables.dispose()
    }

    /**
     * Shows the progress bar until the first emission, then swaps it for the list. Blank SSIDs are
     * dropped before the lists are rebuilt on the main thread. Errors are only logged, so on
     * failure the spinner stays visible.
     */
    private fun getData() {
        disposables.add(
            mWifiHelper.scan()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    mLoadingPB.visibility = View.VISIBLE
                    mContentRV.visibility = View.GONE
                }
                .doOnNext {
                    mLoadingPB.visibility = View.GONE
                    mContentRV.visibility = View.VISIBLE
                }
                .map {
                    it.filter { wifi ->
                        !wifi.SSID.isBlank()
                    }
                }
                .subscribe({ scanResult ->
                    mScanResultList24G.clear()
                    mScanResultList5G.clear()
                    // Any frequency that WifiHelper.is24GHz rejects is treated as 5 GHz, so other
                    // bands also land in the 5 GHz list.
                    val allResult24G = mutableListOf<ScanResult>()
                    val allResult5G = mutableListOf<ScanResult>()
                    scanResult.forEach {
                        if (WifiHelper.is24GHz(it.frequency)) {
                            allResult24G.add(it)
                        } else {
                            allResult5G.add(it)
                        }
                    }
                    // A 2.4 GHz scan is skipped when findSavedHomeWifi returns non-null for its
                    // SSID, so it does not appear twice. Of duplicate SSIDs, the first in scan
                    // order is kept, not the strongest.
                    allResult24G.forEach { result ->
                        if (WifiBindConfigureFragment.findSavedHomeWifi(result.SSID, mSavedHomeWifiList?.toMutableList()) == null) {
                            if (mScanResultList24G.none { it.SSID == result.SSID }) {
                                mScanResultList24G.add(result)
                            }
                        }
                    }
                    allResult5G.forEach { result ->
                        if (mScanResultList5G.none { it.SSID == result.SSID }) {
                            mScanResultList5G.add(result)
                        }
                    }
                    // The current SSID sorts first; the rest sort by descending level. For
                    // example, -40 dBm comes before -70 dBm because the comparison is negated.
                    mScanResultList24G.sortWith { r1, r2 ->
                        when {
                            mCurrentSsid == r1.SSID -> -1
                            mCurrentSsid == r2.SSID -> 1
                            else -> -r1.level.compareTo(r2.level)
                        }
                    }
                    mScanResultList5G.sortWith { r1, r2 ->
                        -r1.level.compareTo(r2.level)
                    }
                    // A full refresh is needed because both lists were cleared and rebuilt in
                    // place; the scroll then shows the top rows, including the current network.
                    mContentRV.adapter?.notifyDataSetChanged()
                    mContentRV.scrollToPosition(0)
                }, {
                    L.exception(it)
                })
        )
    }

    inner class BindSelectWifiAdapter :
        RecyclerView.Adapter<BindSelectWifiViewHolder>() {
        override fun getItemCount(): Int {
            // The count covers three blocks; a null saved list counts as zero rows.
            return (mSavedHomeWifiList?.size ?: 0) +
                    mScanResultList24G.size +
                    mScanResultList5G.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindSelectWifiViewHolder {
            return BindSelectWifiViewHolder(
                layoutInflater.inflate(
                    R.layout.kernel_dialog_bind_select_wifi_item,
                    parent, false
                )
            )
        }

        /**
         * Rows map to saved[0..s-1], then 2.4G, then 5G. With 2 saved, 3 at 2.4 GHz and 1 at 5
         * GHz, row 0 gets the saved header, row 1 the spacer, row 2 the nearby header and 2.4G[0],
         * and row 5 maps to 5G[5-2-3=0].
         */
        override fun onBindViewHolder(holder: BindSelectWifiViewHolder, position: Int) {
            val savedHomeWifiCount = (mSavedHomeWifiList?.size) ?: 0
            // The header and spacer are reset first because holders are recycled and would
            // otherwise keep the previous row's visibility.
            holder.titleWrapper.visibility = View.GONE
            holder.space.visibility = View.GONE
            if (position == 0 && savedHomeWifiCount > 0) {
                holder.titleWrapper.visibility = View.VISIBLE
                holder.title.text =
                    IntelligentApplication.INSTANCE.getString(R.string.kernel_bind_configure_wifi_dialog_title_saved)
            }
            // When there are no saved networks, s-1 is -1 and never matches, so no spacer is shown
            // and row 0 gets only the nearby header.
            if (position == savedHomeWifiCount - 1) {
                holder.space.visibility = View.VISIBLE
            }
            if (position == savedHomeWifiCount) {
                holder.titleWrapper.visibility = View.VISIBLE
                holder.title.text =
                    IntelligentApplication.INSTANCE.getString(R.string.kernel_bind_configure_wifi_dialog_title_nearby)
            }
            val item = if (position < savedHomeWifiCount) {
                mSavedHomeWifiList!![position]
            } else if (position < (savedHomeWifiCount + mScanResultList24G.size)) {
                mScanResultList24G[position - savedHomeWifiCount]
            } else {
                mScanResultList5G[position - savedHomeWifiCount - mScanResultList24G.size]
            }
            holder.ssidTV.text = if (item is HomeWifi) item.ssid else (item as ScanResult).SSID
            holder.frequencyIV.visibility = View.VISIBLE

            // Saved networks are always drawn with the 2.4 GHz icon and treated as selectable,
            // whatever frequency they store.
            if (item is HomeWifi || WifiHelper.is24GHz((item as ScanResult).frequency)) {
                holder.frequencyIV.setImageResource(R.drawable.kernel_ic_frequency_24g)
                holder.itemView.isClickable = true
                holder.itemView.setOnClickListener {
                    when (item) {
                        is HomeWifi -> {
                            mSelectHandler?.invoke(
                                item.bssid,
                                item.ssid,
                                item.frequency ?: 0,
                                item.capabilities
                            )
                        }
                        else -> {
                            val parsedScanResult = item as ScanResult
                            mSelectHandler?.invoke(
                                parsedScanResult.BSSID,
                                parsedScanResult.SSID,
                                parsedScanResult.frequency,
                                parsedScanResult.capabilities
                            )
                        }
                    }
                    dismiss()
                }
                // The check mark matches by SSID only, so every row sharing the current SSID is
                // marked.
                if ((item is HomeWifi && item.ssid == mCurrentSsid) ||
                    (item is ScanResult && item.SSID == mCurrentSsid)
                ) {
                    holder.selectIV.visibility = View.VISIBLE
                } else {
                    holder.selectIV.visibility = View.GONE
                }
                holder.ssidTV.setTextColor(ContextCompat.getColor(context, R.color.txt_1))
            } else {
                // 5 GHz rows are greyed out and have no check mark.
                holder.frequencyIV.setImageResource(R.drawable.kernel_ic_frequency_5g)
                holder.itemView.isClickable = false
                holder.selectIV.visibility = View.GONE
                holder.ssidTV.setTextColor(ContextCompat.getColor(context, R.color.txt_4))
            }
        }
    }

    /**
     * The views are looked up lazily through bindView from the item layout inflated in
     * onCreateViewHolder.
     */
    class BindSelectWifiViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val titleWrapper: View by bindView(R.id.title_wrapper)
        val title: TextView by bindView(R.id.title)
        val ssidTV: TextView by bindView(R.id.tv_ssid)
        val frequencyIV: ImageView by bindView(R.id.iv_frequency)
        val selectIV: ImageView by bindView(R.id.iv_select)
        val space: View by bindView(R.id.space)
    }
}
