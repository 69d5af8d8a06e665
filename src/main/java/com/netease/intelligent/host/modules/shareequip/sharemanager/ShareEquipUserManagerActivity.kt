/*
 * Lists the accounts that the item whose id arrives in the intent has been shared with, and lets
 * the user open the screen for sharing it further. onCreate validates the id, registers on
 * EventBus and loads the list; a refresh event reloads it quietly. Each response is either bound
 * to the RecyclerView, shown as an empty panel with a share button, or reported as an error whose
 * form depends on whether it came from the first load.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.R
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity
import com.netease.intelligent.host.modules.shareequip.home.views.ShareEquipEmptyView
import com.netease.intelligent.host.modules.shareequip.sharemanager.adapter.ShareEquipUserManagerAdapter
import com.netease.intelligent.host.modules.shareequip.sharemanager.models.ShareEquipUserManagerRefreshEvent
import com.netease.intelligent.host.modules.shareequip.sharemanager.models.SharedUserAccountModel
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserMangerItem
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ShareEquipUserManagerActivity : BaseActivity() {

    private val rootView: ViewGroup by bindView(R.id.host_shareequip_usermanager_root);
    private val recyclerView: RecyclerView by bindView(R.id.host_shareequip_usermanager_list);
    /**
     * Lazy so it is built only after onCreate has set equipId, which the !! requires; it is first
     * touched when a non-empty list arrives.
     */
    private val shareAdapter: ShareEquipUserManagerAdapter by lazy {
        ShareEquipUserManagerAdapter(equipId!!, this);
    };
    /**
     * Created once and reused: added to rootView when the list is empty and removed again when
     * data arrives.
     */
    private val statusView: ShareEquipEmptyView by lazy {
        ShareEquipEmptyView(this);
    };

    private var equipId: String? = null;
    /**
     * Set once the empty panel has been shown, so a later non-empty response knows to remove it
     * from rootView.
     */
    private var statusViewInit = false;
    /**
     * True when no request is in flight; requestData clears it and both result callbacks set it
     * back, so overlapping reloads are dropped.
     */
    private var back = true;

    companion object {
        const val EQUIP_ID = "EQUIP_ID";
        /**
         * The id is carried under EQUIP_ID; onCreate finishes the screen when it is missing or
         * empty.
         */
        fun buildIntent(context: Context, equipId: String): Intent {
            var intent = Intent(context, ShareEquipUserManagerActivity::class.java);
            intent.putExtra(EQUIP_ID, equipId);
            return intent;
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_layout_shareequip_usermanager);
        equipId = intent.getStringExtra(EQUIP_ID);
        // Checked before registering and loading, so shareAdapter and requestData never see a null
        // id.
        if (equipId.isNullOrEmpty()) {
            UIUtils.showToast(getString(R.string.data_error));
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        requestData(true);
        initView();
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.host_share_equip_user_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.menu_add) {
            goAddShareEquipActivity();
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Passing false means a failed reload shows a toast instead of a dialog that closes the
     * screen.
     */
    @Subscribe
    fun onCancelEvent(event: ShareEquipUserManagerRefreshEvent) {
        requestData(false);
    }

    private fun requestData(showError: Boolean) {
        if (!back) {
            return
        }
        back = false;
        // The request is dropped on ON_DESTROY, shows a loading mask, runs on the IO scheduler and
        // delivers on the main thread.
        RetrofitUtil.createService(Action::class.java)
            .equipAcceptedUserList(equipId!!)
            .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
            .showLoadingMask(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                back = true;
                handleResponse(showError, it)
            }, {
                back = true;
                showErrorDialog(getString(R.string.data_error), showError);
            });
    }

    private fun handleResponse(
        showError: Boolean,
        response: ResponseWrapper<ListResponse<SharedUserAccountModel>>
    ) {
        // A failed response shows its own message when present and the generic data error text
        // otherwise.
        if (!response.isOk()) {
            val errorMsg =
                if (response.errorMsg.isNullOrEmpty()) getString(R.string.data_error) else response.errorMsg
            showErrorDialog(errorMsg!!, showError)
            return;
        }

        val list = response.result?.list;
        // An absent result, an absent list and an empty list are all treated as nothing shared.
        if (response.result == null || list == null || list.isEmpty()) {
            showEmpty()
            return;
        }

        recyclerView.visibility = View.VISIBLE;
        if (statusViewInit) {
            rootView.removeView(statusView);
        }

        // Each model is wrapped with its position, so three users get indexes 0, 1 and 2.
        val resultList = ArrayList<ShareEquipUserMangerItem>();
        response.result?.let {
            it.list?.forEachIndexed { index, sharedUserAccountModel ->
                resultList.add(ShareEquipUserMangerItem().apply {
                    this.index = index;
                    this.shareModel = sharedUserAccountModel;
                });
            }
        }
        shareAdapter.insertItems(resultList);
        recyclerView.adapter = shareAdapter;
        shareAdapter.notifyDataSetChanged();
    }

    private fun showErrorDialog(message: String, showError: Boolean) {
        // On the first load the dialog finishes the activity when dismissed, as there is nothing
        // to show; on a refresh a toast leaves the current list in place.
        if (showError) {
            FlyDialog.build(this).setMessage(message = message).setPositiveButton(text = getString(R.string.ok))
                .doOnDimiss {
                    finish()
                }.show();
            return;
        }
        UIUtils.showToast(message);
    }

    private fun showEmpty() {
        recyclerView.visibility = View.GONE;
        statusViewInit = true;
        statusView.showEmptyView();
        statusView.emptyTextView?.text = getString(R.string.host_shareequip_usermanager_not_share_text);
        statusView.buyButton?.text = getString(R.string.host_shareequip_usermanager_share_btn);
        // The parent check keeps a repeated empty response from adding the panel twice; the click
        // listener is set again each time, replacing the previous one.
        if (statusView.parent == null) {
            rootView.addView(statusView);
        }
        statusView.buyButton?.setOnClickListener {
            goAddShareEquipActivity();
        }
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this);
    }

    private fun goAddShareEquipActivity() {
        startActivity(AddShareEquipActivity.buildIntent(this, equipId));
    }

    /**
     * Unregisters so refresh events stop reaching this activity once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

}
