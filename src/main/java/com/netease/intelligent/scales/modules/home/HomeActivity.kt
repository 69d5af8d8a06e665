/*
 * Hosts the scales home screen. It keeps one content fragment in fl_content, swapping in or
 * refreshing a HomeBindFragment when the equipment flow or the focused-equipment lookup reports
 * one. It finishes when no focused equipment is found or the flow reports type 1. A network
 * listener, registered in onCreate and removed in onDestroy, toggles a no-network banner and
 * starts a data sync once the network is available; the sync result drives the fragment's
 * animations and reloads the view. Back and the toolbar home button both go through showAlertInfo,
 * which may ask for confirmation before calling the superclass handlers.
 */
package com.netease.intelligent.scales.modules.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import code.solution.base.BaseApplication
import code.solution.base.NetChangeListener
import code.solution.base.NetChangeReceiver
import code.solution.base.NetConnectivityState
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.SyncManager
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.util.EventUtil
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.demo.DemoEntry
import com.netease.intelligent.scales.modules.user.EquipManageActivity
import com.netease.intelligent.scales.util.ScalesManager
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.LinkedHashMap

class HomeActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent with no extras; the activity reads nothing from it.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }
    }

    /**
     * Left public, unlike the other views, so callers outside the class can read it;
     * updateUserList also uses it as the anchor for the user-switch popup.
     */
    val mAppBar: AppBar by bindView(R.id.app_bar)
    private val mContentFL: FrameLayout by bindView(R.id.fl_content)
    private val mChangeUser: View by bindView(R.id.scales_change_user)
    private val mUserName: AppCompatTextView by bindView(R.id.scales_change_user_name)
    private val mChangeUserArrow: View by bindView(R.id.scales_change_user_arrow)
    /**
     * Fragment currently committed into fl_content, or null before the first updateFragment. The
     * checks on HomeBindFragment throughout the class read this field.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * Stays 0, so onActivityResult handles any result carrying request code 0 here and never
     * passes it to super.
     */
    private var REQUEST_OPEN_BLUETOOTH = 0
    private var mNotify: Notify? = null
    /**
     * One-shot gate for the first network-dependent sync. initTaskWithNet clears it, so later
     * network changes start no new sync unless something sets it back to true.
     */
    var mHasTaskWaitForNet = true

    private val mNetChangeListener = object : NetChangeListener {
        // Runs on each network state change. It may start the pending sync first, then refreshes
        // the no-network banner.
        override fun onNetStateChanged(netState: Int) {
            initTaskWithNet()
            onNetChange()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_home)
        init()
        updateView()

        // Shows the banner for the current state at once. The sync itself only starts from the
        // listener callback, not from here.
        onNetChange()
        NetChangeReceiver.registerNetStateListener(mNetChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.setting, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {//返回键的id
                // Routes the toolbar home button through the same confirmation as the back key;
                // item is kept so the superclass handler can be called later.
                showAlertInfo(false,this,item)
                return true
            }
            R.id.menu_setting -> {
                startActivity(EquipManageActivity.buildIntent(this))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results with other request codes reach the base class.
        if (requestCode != REQUEST_OPEN_BLUETOOTH) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    private fun init() {
        //无论当前是否有体重秤，都订阅数据变化
        EquipPresenter.get(ScalesConfig.productId).flow()
                .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Type 0 shows or refreshes the bound-home fragment, type 1 closes the screen,
                    // and any other type is ignored.
                    when (it.type) {
                        0 -> {
                            updateFragment(HomeBindFragment())
                        }
                        1 -> finish()
                    }
                }, {
                    it.printStackTrace()
                })


        // The demo entry is reachable by long press only in debuggable builds.
        if (MiscUtils.isDebuggable(this)) {
            mChangeUser.setOnLongClickListener {
                DemoEntry.show()
                return@setOnLongClickListener true
            }
        }

        ScalesManager.getFocusEquip()
                .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Fires once for each focused equipment emitted, with its id.
                    EventUtil.sendEvent(ScalesConfig.productId, it.id, 1)
                }, { e: Throwable ->
                    L.exception(e)
                })
    }

    private fun updateView() {
        // Emits the focused equipment if there is one. If the source completes empty,
        // switchIfEmpty runs the lambda, which finishes the activity.
        ScalesManager.getFocusEquip()
                .bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .switchIfEmpty(ObservableSource {
                    L.debug("focusss", "update unbind")
                    finish()
                })
                .subscribe({
                    L.debug("focusss", "update bind")
                    updateFragment(HomeBindFragment())
                }, {
                    L.exception(it)
                })
    }

    private fun updateFragment(fragment: Fragment) {
        // Compares classes, not instances. When the same class is already shown, the new fragment
        // is dropped and the existing one reloads through getData, so repeated calls never stack
        // fragments.
        if (mCurrentFragment?.javaClass == fragment.javaClass) {
            if (mCurrentFragment is HomeBindFragment) {
                (mCurrentFragment as HomeBindFragment).getData()
            }
        } else {
            mCurrentFragment = fragment
            // commitAllowingStateLoss lets the replace run even after onSaveInstanceState, where
            // commit() would throw. The transaction is kept off the back stack, so back never
            // undoes it.
            supportFragmentManager.beginTransaction().replace(mContentFL.id, fragment).disallowAddToBackStack().commitAllowingStateLoss()
        }
    }


    public fun initTaskWithNet() {
        // Both conditions must hold. The flag is cleared before syncing, so one network event
        // starts exactly one sync.
        if (mHasTaskWaitForNet && NetConnectivityState.getInstance(this).isNetAvailable()) {
            mHasTaskWaitForNet = false

            syncData()   // 同步一次数据
        }
    }

    private fun syncData() {
        // The sync animation starts only if the bound fragment is already showing; the result
        // callbacks check again, since the fragment may change meanwhile.
        if (mCurrentFragment is HomeBindFragment) {
            (mCurrentFragment as HomeBindFragment).showSyncAnimate()
        }
        SyncManager.sync().bindUntilEvent(getLife(), Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MyObserver<ResponseWrapper<out Any>>(this) {

                    override fun onNext(data: ResponseWrapper<out Any>) {
                        // Only an ok response reloads the focused equipment, which may refresh the
                        // fragment or finish the activity. The success animation below runs
                        // whether or not the response was ok.
                        if (data.isOk()) {
                            updateView()
                        }

                        if (mCurrentFragment is HomeBindFragment) {
                            (mCurrentFragment as HomeBindFragment).showSuccessAnimate()
                            (mCurrentFragment as HomeBindFragment).scrollView.isRefreshing = false
                        }
                    }

                    override fun onError(e: Throwable) {
                        L.exception(e)

                        // Failures show the error animation and also end the fragment's
                        // pull-to-refresh state.
                        if (mCurrentFragment is HomeBindFragment) {
                            (mCurrentFragment as HomeBindFragment).showErrorAnimate()
                            (mCurrentFragment as HomeBindFragment).scrollView.isRefreshing = false
                        }
                    }

                })
    }

    fun updateUserList(equipUsers: List<EquipUser>?, selectedIndex: Int?) {
        // A null or empty list hides the switcher, so the popup can't open without users.
        if (equipUsers != null && !equipUsers.isEmpty()) {
            mChangeUser.visibility = View.VISIBLE
            // Each call replaces the click listener, so the popup always uses the latest list and
            // selectedIndex.
            mChangeUser.setOnClickListener {
                ScaleUserChangeWindow.buildPopUpWindow(this,
                        mAppBar, equipUsers, selectedIndex,
                        object : ScaleUserChangeWindow.OnSelectCallBack {
                            override fun onSelectUser(equipUser: EquipUser) {
                                if (mCurrentFragment is HomeBindFragment) {
                                    (mCurrentFragment as HomeBindFragment).selectUser(equipUsers.indexOf(equipUser))
                                }
                            }

                            override fun onAddNewUser() {
                                if (mCurrentFragment is HomeBindFragment) {
                                    (mCurrentFragment as HomeBindFragment).addUser()
                                }
                            }

                            override fun onDissMiss() {

                            }

                        })
            }
            // No name while the current user is not in the list (no index).
            selectedIndex?.let { mUserName.setText(equipUsers[it].userProfileRelation.target?.name) }
        } else {
            mChangeUser.visibility = View.GONE
        }


    }

    private fun onNetChange() {
        // The banner is built once and then reused: later calls only show or dismiss it.
        if (!NetConnectivityState.getInstance(BaseApplication.getContext()).isNetAvailable) {
            if (mNotify == null) {
                mNotify = Notify.Builder(this)
                        .setType(Notify.Type.Warning)
                        .setMessage(R.string.scales_no_net)
                        .build()
            }
            mNotify?.show()
        } else {
            mNotify?.dismiss()
        }
    }

    private fun showAlertInfo(back: Boolean, homeActivity: HomeActivity, item: MenuItem? = null) {
        // Confirmation is asked only while a scale is connected and the key has never been saved.
        // Otherwise the action runs at once through the else branch.
        if (ScalesManager.isConnected() && !SharedPrefsManager.getInstance(this).contains("SCALES_HOME_SHOW_SUGGEST")) {
            // Carries the checkbox state from the custom view to the OK handler. It is seeded with
            // false when the view is built, so a missing key and false mean the same.
            val checkBoxMap: MutableMap<String, Boolean> = LinkedHashMap()
            val flyAlertItem: FlyAlertItem = FlyAlertItem()
            flyAlertItem.alertTitle = getString(R.string.scales_home_quit_alert)
            flyAlertItem.alertContent = getString(R.string.scales_home_quit_alert_content)
            flyAlertItem.cancelText = getString(R.string.scales_home_quit_cancel)
            flyAlertItem.okText = getString(R.string.scales_home_quit_ok)
            flyAlertItem.setOnOkHandler {
                // back picks which superclass path to resume: the back press or the deferred menu
                // item.
                if (back) {
                    homeActivity.callSuperOnBackPressed()
                } else {
                    homeActivity.callOnOptionsItemSelected(item)
                }

                // Once saved, the key makes the condition above false, so the alert never shows
                // again.
                if (checkBoxMap.containsKey("isSelected") && checkBoxMap["isSelected"] == true) {
                    SharedPrefsManager.getInstance(BaseApplication.getContext()).setString("SCALES_HOME_SHOW_SUGGEST", "SCALES_HOME_SHOW_SUGGEST")
                }

            }
            flyAlertItem.customViewCallBack = { layout: RelativeLayout? ->
                layout?.visibility = View.VISIBLE
                val layoutInflater: LayoutInflater = layout?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val inflate = layoutInflater.inflate(R.layout.scales_home_no_suggest, null, false)
                val checkBox: ImageView = inflate.findViewById(R.id.scales_home_no_suggest_icon)
                checkBox.isSelected = false
                checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.scales_ic_unclock_square))
                inflate.setOnClickListener {
                    // Each tap on the row flips the selection, stores it for the OK handler and
                    // swaps the icon to match.
                    checkBox.setSelected(!checkBox.isSelected)
                    checkBoxMap["isSelected"] = checkBox.isSelected
                    if (checkBox.isSelected) {
                        checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.scales_ic_clock_square))
                    } else {
                        checkBox.setBackground(ContextCompat.getDrawable(this, R.drawable.scales_ic_unclock_square))
                    }

                }
                checkBoxMap["isSelected"] = checkBox.isSelected
                layout?.addView(inflate)
            }
            FlyDialog.showCommonAlertDialog(flyAlertItem)
        } else {
            if (back) {
                homeActivity.callSuperOnBackPressed()
            } else {
                homeActivity.callOnOptionsItemSelected(item)
            }
        }
    }

    /**
     * Calls the superclass handler directly, bypassing this class's override so the confirmation
     * doesn't loop back into showAlertInfo. A null item is skipped.
     */
    fun callOnOptionsItemSelected(item: MenuItem?) {
        if (item != null) {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The default back behaviour is deferred until showAlertInfo allows it.
        showAlertInfo(true,this)
    }

    fun callSuperOnBackPressed() {
        // The only route to the platform back handling, used after confirmation or when no
        // confirmation is needed.
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so no network callback reaches this activity
        // after it is destroyed.
        NetChangeReceiver.unregisterNetStateListener(mNetChangeListener)
        super.onDestroy()
    }

}
