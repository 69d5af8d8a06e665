/*
 * Shows the list of share-equipment requests fetched from the server, and swaps in an empty panel
 * when there is nothing to show or the call fails. When the fragment first becomes visible, or is
 * shown again from cache, requestShareEquip starts one network call. The back flag keeps these
 * calls from overlapping. Each result goes through handleResponse, which either fills shareAdapter
 * and shows the RecyclerView or falls back to showEmpty. An EventBus subscription, registered in
 * onCreateView and removed in onDestroy, lets a ShareEquipChangeEvent force a refetch or just a
 * redraw. initView captures rootView and recyclerView once, and the response handlers read them
 * afterwards.
 */
package com.netease.intelligent.host.modules.shareequip.home.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.base.BaseApplication
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.HostConfig
import com.netease.intelligent.host.modules.shareequip.home.adapter.ShareEquipRequestAdapter
import com.netease.intelligent.host.modules.shareequip.home.base.BaseShareEquipFragment
import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipRequestItem
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipChangeEvent
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipRequestModel
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipRequestResponse
import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.host.modules.shareequip.home.views.ShareEquipEmptyView
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.store.msg.MsgManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShareEquipRequestFragment : BaseShareEquipFragment() {

    /**
     * Null until initView runs, so later code reaches it only through safe calls.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * The layout's root container; showEmpty adds the status panel to it and handleResponse
     * removes the panel from it.
     */
    private var rootView: ViewGroup? = null

    /**
     * Holds the last result whose list was non-empty; empty or failed responses leave it
     * unchanged.
     */
    private var shareEquipResponse: ShareEquipRequestResponse? = null

    /**
     * Becomes true the first time showEmpty runs, which is the first time the lazy statusView is
     * created.
     */
    private var statusViewInit = false

    /**
     * Built on first access, which is initView during onCreateView; activity!! throws if the
     * fragment is not attached at that moment.
     */
    private val shareAdapter: ShareEquipRequestAdapter by lazy {
        ShareEquipRequestAdapter(activity!!)
    }

    /**
     * Created lazily on the first showEmpty call, and needs an attached activity at that point.
     */
    private val statusView: ShareEquipEmptyView by lazy {
        ShareEquipEmptyView(activity!!)
    }
    /**
     * True while no request is in flight; requestShareEquip clears it and its success and error
     * callbacks set it back.
     */
    private var back = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // onCreateView can run more than once for the same fragment instance, but onDestroy runs
        // once, so registration is checked first. A second register call on EventBus throws for an
        // already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.host_activity_shareequip_request_share,
            container, false) as ViewGroup

        return initView(rootView)
    }

    /**
     * Stores the root for later addView/removeView calls and binds the list to shareAdapter with a
     * vertical LinearLayoutManager.
     */
    private fun initView(rootView: ViewGroup): View {
        this.rootView = rootView
        recyclerView = rootView.findViewById(R.id.host_shareequip_share_list)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = shareAdapter
        return rootView
    }

    /**
     * Reads the string through the application context rather than the fragment's, so it does not
     * need the fragment to be attached.
     */
    override fun getFragmentTitle(): String {
        return BaseApplication.getContext().getString(
            R.string.host_shareequip_request_share)
    }

    /**
     * Nothing is cleared when hidden; the adapter keeps its items until the next request replaces
     * or extends them.
     */
    override fun onHidden() {}

    /**
     * Refetches every time the fragment is shown again, so the list reflects changes made while it
     * was hidden.
     */
    override fun onVisibleFromCache() {
        requestShareEquip()
    }

    override fun onFirstVisible() {
        requestShareEquip()
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the thread that posted the event. When
     * acceptShare is false the list is fetched again. Otherwise only the current items are
     * redrawn, because their models may have been changed in place.
     */
    @Subscribe
    fun onShareEquipChangeEvent(shareEquipChangeEvent: ShareEquipChangeEvent) {
        if (!shareEquipChangeEvent.acceptShare) {
            requestShareEquip()
        } else {
            shareAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Starts one fetch of the share requests. A call made while another is pending returns at
     * once. The call is not queued, so the later request is simply dropped.
     */
    private fun requestShareEquip() {
        if (!back) {
            return
        }
        // Cleared before the request starts, so a second call during the network round trip
        // returns at the check above.
        back=false
        val mActivity = activity
        mActivity?.showLoadingMask()
        // The request runs on the IO scheduler and delivers on the main thread, so handleResponse
        // and showEmpty can touch views. The subscription is disposed at ON_DESTROY of life.
        RetrofitUtil.createService(com.netease.intelligent.host.config.Action::class.java)
            .shareEquipRequest()
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // The activity is read again here because the fragment may have been detached
                // while the request was running.
                val mActivity = activity
                mActivity?.hideLoadingMask()
            }
            .subscribe({
                // Reset before handling, so a handler that throws does not leave further requests
                // blocked.
                back=true
                handleResponse(it)
            }, {
                // Any network or parsing error is shown the same way as an empty list.
                back=true
                showEmpty()
            })
    }

    /**
     * Routes the response to one of two outcomes: a non-empty result list is shown in the adapter.
     * Everything else, such as a null wrapper, a failed status, a null result, or a null or empty
     * list, goes to showEmpty.
     */
    private fun handleResponse(responseWrapper: ResponseWrapper<ShareEquipRequestResponse>?) {
        if (responseWrapper != null && responseWrapper.isOk()) {
            // Any successful response clears both unread share counters, even when the list turns
            // out to be empty.
            HostConfig.UNREAD_MSG_NUMBER = 0
            MsgManager.unreadShareCnt.postValue(0)
            if (responseWrapper.result != null) {
                val list = responseWrapper.result!!.list
                // Both null and empty lists show the same empty panel.
                if (list == null || list.isEmpty()) {
                    showEmpty()
                } else {
                    recyclerView?.visibility = View.VISIBLE
                    // The flag avoids touching statusView here, since reading the lazy property
                    // would build the view only to remove it. removeView on a view that is not a
                    // child does nothing.
                    if (statusViewInit) {
                        rootView?.removeView(statusView)
                    }
                    val items = ArrayList<ShareEquipRequestItem>()
                    shareEquipResponse = responseWrapper.result
                    // Wraps each model with its position. For example, a list [A, B, C] yields
                    // items with index 0, 1 and 2 in that order.
                    shareEquipResponse?.list?.forEachIndexed { index, shareEquipRequestModel ->
                        val shareEquipRequestItem = ShareEquipRequestItem()
                        shareEquipRequestItem.index = index
                        shareEquipRequestItem.shareModel = shareEquipRequestModel
                        items.add(shareEquipRequestItem)
                    }

                    // The items go through the adapter's insertItems, and then a full refresh
                    // redraws the list.
                    shareAdapter.insertItems(items)
                    shareAdapter.notifyDataSetChanged()

                }
            } else {
                showEmpty()
            }
        } else {
            showEmpty()
        }
    }

    /**
     * Hides the list and shows the status panel with the empty-request text. It serves both empty
     * results and errors.
     */
    private fun showEmpty() {
        recyclerView?.visibility = View.GONE
        // Set before statusView is first read, so handleResponse knows the lazy view exists and
        // may be removed.
        statusViewInit = true
        statusView.showErrorView()
        statusView.emptyTextView?.text = this.getString(R.string.host_shareequip_empty_request)
        // addView throws IllegalStateException for a view that already has a parent, so this check
        // makes repeated empty results add the panel only once.
        if (statusView.parent == null)
            rootView?.addView(statusView)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreateView; after this, change events no longer reach this
        // fragment.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds eight ShareEquipRequestModel entries, each with its own owner and shared UserAccount,
     * and assigns them as result.list.
     */
    private fun mockData(result: ShareEquipRequestResponse) {
        val list = ArrayList<ShareEquipRequestModel>()
        val shareEquipRequestModel = ShareEquipRequestModel()
        shareEquipRequestModel.equipId = "aaaaa"
        shareEquipRequestModel.id = 1111L
        shareEquipRequestModel.alias = "aaa"
        shareEquipRequestModel.name = "bbb"
        shareEquipRequestModel.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel.id = 1111L
        shareEquipRequestModel.productId = 1
        shareEquipRequestModel.sn = "bbbcccc"
        shareEquipRequestModel.status = 1

        val userAccount = UserAccount()
        userAccount.nickname = "ccc"
        userAccount.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount.pid = 1000
        userAccount.username = "dddd"
        shareEquipRequestModel.owner = userAccount

        val userAccount1 = UserAccount()
        userAccount1.nickname = "cccbb"
        userAccount1.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount1.pid = 10000
        userAccount1.username = "1dddd"
        shareEquipRequestModel.shared = userAccount1

        // Each model is added only after its owner and shared accounts are set, so every entry is
        // complete when it enters the list.
        list.add(shareEquipRequestModel)

        val shareEquipRequestModel1 = ShareEquipRequestModel()
        shareEquipRequestModel1.equipId = "aaaaa1"
        shareEquipRequestModel1.id = 1112L
        shareEquipRequestModel1.alias = "aaa2"
        shareEquipRequestModel1.name = "bbb2"
        shareEquipRequestModel1.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel1.productId = 2
        shareEquipRequestModel1.sn = "bbbcccc2"
        shareEquipRequestModel1.status = 2

        val userAccount2 = UserAccount()
        userAccount2.nickname = "cccd"
        userAccount2.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount2.pid = 1000
        userAccount2.username = "ddddd"
        shareEquipRequestModel1.owner = userAccount2

        val userAccount3 = UserAccount()
        userAccount3.nickname = "cccdbb"
        userAccount3.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount3.pid = 10000
        userAccount3.username = "1dddd"
        shareEquipRequestModel1.shared = userAccount3

        list.add(shareEquipRequestModel1)

        val shareEquipRequestModel2 = ShareEquipRequestModel()
        shareEquipRequestModel2.equipId = "aaaaa3"
        shareEquipRequestModel2.id = 1113L
        shareEquipRequestModel2.alias = "aaa3"
        shareEquipRequestModel2.name = "bbb3"
        shareEquipRequestModel2.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel2.productId = 2
        shareEquipRequestModel2.sn = "bbbcccc3"

        val userAccount4 = UserAccount()
        userAccount4.nickname = "cccd"
        userAccount4.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount4.pid = 1000
        userAccount4.username = "ddddd"
        shareEquipRequestModel2.owner = userAccount4

        val userAccount5 = UserAccount()
        userAccount5.nickname = "cccdbb"
        userAccount5.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount5.pid = 10000
        userAccount5.username = "1dddd"
        shareEquipRequestModel2.shared = userAccount5

        list.add(shareEquipRequestModel2)

        val shareEquipRequestModel3 = ShareEquipRequestModel()
        shareEquipRequestModel3.equipId = "aaaaa4"
        shareEquipRequestModel3.id = 1114L
        shareEquipRequestModel3.alias = "aaa3"
        shareEquipRequestModel3.name = "bbb3"
        shareEquipRequestModel3.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel3.productId = 2
        shareEquipRequestModel3.sn = "bbbcccc3"
        shareEquipRequestModel3.status = 1

        val userAccount6 = UserAccount()
        userAccount6.nickname = "cccd"
        userAccount6.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount6.pid = 1000
        userAccount6.username = "ddddd"
        shareEquipRequestModel3.owner = userAccount6

        val userAccount7 = UserAccount()
        userAccount7.nickname = "cccdbb"
        userAccount7.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount7.pid = 10000
        userAccount7.username = "1dddd"
        shareEquipRequestModel3.shared = userAccount7

        list.add(shareEquipRequestModel3)

        val shareEquipRequestModel4 = ShareEquipRequestModel()
        shareEquipRequestModel4.equipId = "aaaaa5"
        shareEquipRequestModel4.id = 1115L
        shareEquipRequestModel4.alias = "aaa3"
        shareEquipRequestModel4.name = "bbb3"
        shareEquipRequestModel4.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel4.productId = 2
        shareEquipRequestModel4.sn = "bbbcccc3"
        shareEquipRequestModel4.status = 2

        val userAccount8 = UserAccount()
        userAccount8.nickname = "cccd"
        userAccount8.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount8.pid = 1000
        userAccount8.username = "ddddd"
        shareEquipRequestModel4.owner = userAccount8

        val userAccount9 = UserAccount()
        userAccount9.nickname = "cccdbb"
        userAccount9.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount9.pid = 10000
        userAccount9.username = "1dddd"
        shareEquipRequestModel4.shared = userAccount9

        list.add(shareEquipRequestModel4)


        val shareEquipRequestModel5 = ShareEquipRequestModel()
        shareEquipRequestModel5.equipId = "aaaaa6"
        shareEquipRequestModel5.id = 1117L
        shareEquipRequestModel5.alias = "aaa3"
        shareEquipRequestModel5.name = "bbb3"
        shareEquipRequestModel5.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel5.productId = 2
        shareEquipRequestModel5.sn = "bbbcccc3"
        shareEquipRequestModel5.status = 1

        val userAccount10 = UserAccount()
        userAccount10.nickname = "cccd"
        userAccount10.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount10.pid = 1000
        userAccount10.username = "ddddd"
        shareEquipRequestModel5.owner = userAccount10

        val userAccount11 = UserAccount()
        userAccount11.nickname = "cccdbb"
        userAccount11.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount11.pid = 10000
        userAccount11.username = "1dddd"
        shareEquipRequestModel5.shared = userAccount11

        list.add(shareEquipRequestModel5)


        val shareEquipRequestModel6 = ShareEquipRequestModel()
        shareEquipRequestModel6.equipId = "aaaaa7"
        shareEquipRequestModel6.id = 1117L
        shareEquipRequestModel6.alias = "aaa3"
        shareEquipRequestModel6.name = "bbb3"
        shareEquipRequestModel6.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel6.productId = 2
        shareEquipRequestModel6.sn = "bbbcccc3"
        shareEquipRequestModel6.status = 1

        val userAccount12 = UserAccount()
        userAccount12.nickname = "cccd"
        userAccount12.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount12.pid = 1000
        userAccount12.username = "ddddd"
        shareEquipRequestModel6.owner = userAccount12

        val userAccount13 = UserAccount()
        userAccount13.nickname = "cccdbb"
        userAccount13.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount13.pid = 10000
        userAccount13.username = "1dddd"
        shareEquipRequestModel6.shared = userAccount13

        list.add(shareEquipRequestModel6)


        val shareEquipRequestModel7 = ShareEquipRequestModel()
        shareEquipRequestModel7.equipId = "aaaaa8"
        shareEquipRequestModel7.id = 11118L
        shareEquipRequestModel7.alias = "aaa3"
        shareEquipRequestModel7.name = "bbb3"
        shareEquipRequestModel7.imageUrl =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        shareEquipRequestModel7.productId = 2
        shareEquipRequestModel7.sn = "bbbcccc3"
        shareEquipRequestModel7.status = 1

        val userAccount14 = UserAccount()
        userAccount14.nickname = "cccd"
        userAccount14.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount14.pid = 1000
        userAccount14.username = "ddddd"
        shareEquipRequestModel7.owner = userAccount14

        val userAccount15 = UserAccount()
        userAccount15.nickname = "cccdbb"
        userAccount15.avatar =
            "https://cdn.example/resupload/2018/8/30/f974eebc1e7c52ff0e6610ca873df45f.png"
        userAccount15.pid = 10000
        userAccount15.username = "1dddd"
        shareEquipRequestModel7.shared = userAccount15

        list.add(shareEquipRequestModel7)
        // Assigned once after all entries are built, replacing any list result already held rather
        // than appending to it.
        result.list = list
    }

}
