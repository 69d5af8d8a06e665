/*
 * Shows a two-column grid of shared equipment that is fetched from the network each time the
 * fragment becomes visible. requestShareEquip runs the request and hands the result to
 * handleResponse, which fills the adapter. On a failure, a null result or an empty list, showEmpty
 * instead puts a status view over the hidden list. The back flag blocks a second request while one
 * is pending, and statusViewInit lets a later successful load take the status view away again.
 */
package com.netease.intelligent.host.modules.shareequip.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.base.BaseApplication
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.home.adapter.ShareEquipAdapter
import com.netease.intelligent.host.modules.shareequip.home.base.BaseShareEquipFragment
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipItem
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipResponse
import com.netease.intelligent.host.modules.shareequip.home.views.ShareEquipEmptyView
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareEquipFragment : BaseShareEquipFragment() {

    private val shareAdapter: ShareEquipAdapter by lazy { ShareEquipAdapter(activity) }

    private var rootView: ViewGroup? = null
    private var recyclerView: RecyclerView? = null

    private var shareEquipResponse: ShareEquipResponse? = null

    /**
     * Created lazily on the first showEmpty call; the !! throws if that happens while the fragment
     * has no activity.
     */
    private val statusView: ShareEquipEmptyView by lazy { ShareEquipEmptyView(this.activity!!) }
    /**
     * Set on the first showEmpty call, so handleResponse only removes the status view once it
     * exists and never forces the lazy creation just to remove it.
     */
    private var statusViewInit = false
    /**
     * True while no request is pending; it is cleared before subscribing and set again in both the
     * success and error callbacks.
     */
    private var back = true


    override fun onHidden() {
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.host_activity_shareequip_share, container, false)

        // The cast is needed because showEmpty later adds the status view to this root.
        return initView(view as ViewGroup)
    }

    private fun initView(rootView: ViewGroup): View {
        this.rootView = rootView
        recyclerView = rootView.findViewById(R.id.host_shareequip_share_list)
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        recyclerView?.adapter = shareAdapter

        return rootView
    }

    override fun getFragmentTitle(): String {
        return BaseApplication.getContext().getString(R.string.host_shareequip_share)
    }

    override fun onVisibleFromCache() {
        requestShareEquip()
    }

    override fun onFirstVisible() {
        requestShareEquip()
    }

    private fun requestShareEquip() {

        // Drops repeated visibility callbacks while an earlier request is still outstanding.
        if (!back) {
            return
        }
        back = false
        activity?.showLoadingMask()
        // Disposed at ON_DESTROY; the network call runs on io and the callbacks run on the main
        // thread.
        RetrofitUtil.createService(Action::class.java).shareEquipList().bindUntilEvent(life, Lifecycle.Event.ON_DESTROY).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    activity?.hideLoadingMask()
                }
                .subscribe({ responseWrapper: ResponseWrapper<ShareEquipResponse?>? ->

                    back = true
                    activity?.hideLoadingMask()
                    handleResponse(responseWrapper)
                }
                ) { throwable: Throwable? ->
                    back = true
                    // Passing null makes showEmpty choose the error view rather than the empty
                    // view.
                    showEmpty(null)
                }

    }

    private fun handleResponse(responseWrapper: ResponseWrapper<ShareEquipResponse?>?) {
        // A null wrapper or null result leads to the error view; an existing result that is not ok
        // or has an empty list leads to the empty view.
        if (responseWrapper == null || !responseWrapper.isOk() || responseWrapper.result == null || responseWrapper.result?.list == null || responseWrapper.result != null && responseWrapper.result?.list?.isEmpty() == true) {
            showEmpty(responseWrapper?.result)
            return
        }
        recyclerView?.visibility = View.VISIBLE

        if (statusViewInit) {
            rootView?.removeView(statusView)
        }

        val items = ArrayList<ShareEquipItem>()
        shareEquipResponse = responseWrapper.result
        // Each item keeps its position in the response list.
        for ((index, shareModel) in responseWrapper.result?.list?.withIndex() ?: emptyList()) {

            val item = ShareEquipItem()
            item.index = index
            item.shareModel = shareModel
            items.add(item)
        }

        shareAdapter.insertItems(items)
        shareAdapter.notifyDataSetChanged()

    }

    private fun showEmpty(rsp: ShareEquipResponse?) {
        statusViewInit = true

        if (rsp == null) {
            statusView.showErrorView()
        } else {
            statusView.showEmptyView()
        }
        // The status view is attached once and reused on later calls.
        if (statusView.parent == null) {
            rootView?.addView(statusView)
        }

        recyclerView?.visibility = View.GONE

        // The listener is replaced on each call so it captures the latest response; a click does
        // nothing without a recommendUrl.
        statusView.buyButton?.setOnClickListener {
            if (rsp == null || rsp.recommendUrl.isNullOrEmpty()) {
                return@setOnClickListener
            }
            Entry.go(rsp?.recommendUrl)
        }
    }
}
