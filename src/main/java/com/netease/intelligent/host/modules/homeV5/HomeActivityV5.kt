/*
 * Hosts the main screen: a three-page ViewPager2 switched only by a bottom navigation bar, with
 * the home page in the middle. onCreate starts SDK setup in the background, builds the pager,
 * subscribes to EventBus for login and device-binding events, and listens for network changes. The
 * first connected network event runs a one-time agreement check, update check and statistics call.
 * Other screens call updateFamily and showEdit, and back presses go first to the home page, then
 * through a double-press exit.
 */
package com.netease.intelligent.host.modules.homeV5

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import code.solution.base.BaseApplication
import code.solution.widget.bottomnavigation.FlyBottomNavigation
import code.solution.widget.bottomnavigation.FlyTabView
import code.solution.widget.dialog.FlyDialog
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.UmengUtils
import com.netease.intelligent.base.widget.CustomTextView
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.config.Action
import com.netease.intelligent.host.modules.homeV5.ui.home.FragmentHome
import com.netease.intelligent.host.modules.homeV5.ui.home.FragmentMe
import com.netease.intelligent.host.modules.homeV5.ui.scene.FragmentAI
import com.netease.intelligent.host.modules.homeV5.widget.WelcomeDialog
import com.netease.intelligent.host.modules.update.UpdateCheckResponse
import com.netease.intelligent.host.util.BuglyUtil
import com.netease.intelligent.host.util.UpdateUtil
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.hybrid.ali.AliIotManager
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.auth.AuthEvent
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.network.retrofit.RetrofitUtil
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.msg.MsgManager
import com.qiyukf.unicorn.api.Unicorn
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.umeng.analytics.MobclickAgent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.reactivestreams.Publisher

class HomeActivityV5 : BaseActivity() {
    /**
     * Set after the first connected network event has run the one-time sync, so later reconnects
     * skip it for the life of this activity.
     */
    private var mHadSync = false
    /** Refreshes the family data while the home page is not created yet; never shown. */
    private val fragmentHome by lazy { FragmentHome() }
    /**
     * Holds the welcome-guide flag and the SYNC_TO_KEFU flag that this activity reads and writes.
     */
    private val sp by lazy { SharedPrefsManager.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_home_v5)
        // The coroutine runs on the Default dispatcher and is not tied to this activity's
        // lifecycle, so onCreate goes on without waiting; code further down must not rely on these
        // three initialisations having finished.
        GlobalScope.launch(Dispatchers.Default) {
            UmengUtils.init(this@HomeActivityV5)
            BuglyUtil.init(applicationContext)
            QiyuUtil.init(
                this@HomeActivityV5,
                R.drawable.ic_notification_white,
                this@HomeActivityV5::class.java,
                getString(R.string.host_app_name) + getString(R.string.host_kefu)
            )
        }
        initView()

        // Registration must come before any AuthEvent or EquipBindEvent is posted, and it is
        // undone in onDestroy.
        EventBus.getDefault().register(this)
        listenNetwork()

        handleWelcomeNewUser()

        // The cast needs the Application to be an AApplication subclass, or it throws
        // ClassCastException.
        AliIotManager.init(application as AApplication)
    }

    private fun initView() {
        findViewById<ViewPager2>(R.id.vp)?.apply {
            // Paging by swipe is disabled, so the only way to change pages is through the bottom
            // navigation bound just below.
            adapter = PagerAdapter()
            isUserInputEnabled = false
        }

        findViewById<FlyBottomNavigation>(R.id.nav)?.let {
            val pager = findViewById<ViewPager2>(R.id.vp)
            it.setupWithViewPager(pager)
            it.setTabSelectListener { index ->
                if (index == 0) {
                    MobclickAgent.onEvent(this, "scene_topBar_entry")
                }
            }
        }

        // The dot on the "me" tab follows the unread count: for example, 0 hides it and 3 shows
        // it.
        MsgManager.unreadCnt.observe(this, Observer { c ->
            findViewById<FlyTabView>(R.id.tab_me)?.showDot(c > 0)
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onAuth(event: AuthEvent) {
        // On login the pid is reported and user info is pushed to the customer-service helper. On
        // logout its user info is cleared and the kefu sync flag is reset, then cookies are synced
        // and the login screen is opened.
        if (event.login) {
            sendStatic()
            QiyuUtil.setUserInfo(this, false)
        } else {
            //退出登录
            Unicorn.setUserInfo(null)
            sp.setBoolean("SYNC_TO_KEFU", false)
            sNeedClearCookie = true
            Hub.api(KernelApi::class).syncCookie()
            Hub.api(KernelApi::class).showLogin(this)
        }
    }

    @Subscribe
    fun onEquipBindEvent(event: EquipBindEvent) {
        // The home page is shown first so the equipment page for the newly bound id opens on top
        // of it.
        HostEntry.showHome()
        HostEntry.showEquipHome(event.equip.id)
    }

    private fun handleWelcomeNewUser() {
        try {
            // The flag is written only after the store reset succeeds; if any step throws, the
            // catch logs it, the flag stays unset, and the whole block runs again on the next
            // launch.
            if (!sp.getBooleanFiled("HAS_SHOW_GUIDE_WELCOME")) {
                WelcomeDialog().show(supportFragmentManager, "welcome")
                // The store is closed before its files are deleted and then rebuilt by init, so
                // later calls get a fresh, empty store.
                BaseObjectBoxService.boxStore.close()
                BaseObjectBoxService.boxStore.deleteAllFiles()
                BaseObjectBoxService.init(this)
                sp.setBoolean("HAS_SHOW_GUIDE_WELCOME", true)
            }
        } catch (e: Exception) {
            L.exception(e)
        }
    }

    private fun sendStatic() {
        // Called on login and on the first connected network event; the request is fired and
        // forgotten, and errors are only logged.
        val s = Auth.getPid().toString()
        RetrofitUtil.createService(Action::class.java)
            .sendStatic(s).subscribe({}, L::exception)
    }

    @SuppressLint("CheckResult")
    private fun listenNetwork() {
        // Stream errors are replaced by an empty Flowable, so a failure ends the stream quietly
        // instead of reaching the error callback. bindToLifecycle disposes of it with this
        // activity.
        StateListenerService.listenNetwork().subscribeOn(Schedulers.newThread())
            .bindToLifecycle(life)
            .onErrorResumeNext(Function<Throwable, Publisher<StateListenerService.NetworkEvent>> { Flowable.empty() })
            .doOnNext {
                if (it.isConnected && !mHadSync) {
                    (getUserAgreementData())

                    //检查app更新信息
                    checkUpdate()

                    sendStatic()

                    mHadSync = true
                }
            }.subscribe({

            }, L::exception)
    }

    /**
     * Only an agreement whose read flag is false passes the filter, so nothing is shown once it
     * has been accepted. The dialog is built on the main thread.
     */
    private fun getUserAgreementData() {

        RetrofitUtil.createService(Action::class.java).getUserGlobal()
            .subscribeOn(Schedulers.io())
            .handleAnyResponse()
            .map { it.agreementInfo }
            .filter { !it.read }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                FlyDialog.build(this)
                    .setTitle(title = info.title)
                    .setCustomViewCallBack { parent ->
                        val view = CustomTextView(this).apply {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.txt_desc_1))
                            setTextColor(ContextCompat.getColor(this@HomeActivityV5, R.color.txt_2))
                            setUrlClickListener { url ->
                                Hub.api(HybridApi::class).showWeb(this@HomeActivityV5, url)
                            }
                            setHtml(info.content)
                        }
                        parent?.addView(view)
                    }
                    .setPositiveButton(R.string.agree) {
                        // Accepting reports both the agreement id and the privacy-policy id in one
                        // call.
                        RetrofitUtil.createService(Action::class.java)
                            .dealAgreement(info.agreementId, info.privatePolicyId)
                            .subscribeOn(Schedulers.io())
                            .subscribe({}, L::exception)
                    }
                    .setNegativeButton(R.string.not_agree) {
                        // Declining logs the user out, then closes every activity and opens the
                        // login screen on the main thread.
                        Hub.api(KernelApi::class)
                            .logout(IntelligentApplication.INSTANCE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                BaseApplication.finishAllActivities()
                                Hub.api(KernelApi::class).showLogin(this)
                            }, L::exception)
                    }
                    .show()
            }, L::exception)
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private var backStamp = 0L

    inner class PagerAdapter : FragmentStateAdapter(this@HomeActivityV5) {
        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> FragmentAI()
                // A new instance is created each time; updateFamily and onBackPressed look up
                // the one the fragment manager currently holds.
                1 -> FragmentHome()
                2 -> FragmentMe()
                else -> throw IndexOutOfBoundsException()
            }
        }

        override fun getItemCount(): Int {
            // Must match the positions handled in createFragment: 0 is FragmentAI, 1 is
            // FragmentHome and 2 is FragmentMe.
            return 3
        }
    }

    private fun checkUpdate() {

        // The booleans returned here are read by UpdateUtil.check: false for an available update,
        // true when there is none or on error.
        UpdateUtil.check(this, object : UpdateUtil.CheckUpdateListener {
            override fun hasUpdate(response: UpdateCheckResponse): Boolean {
                return false
            }

            override fun noUpdate(): Boolean {
                return true
            }

            override fun onError(): Boolean {
                return true
            }
        }, true)
    }

    fun showEdit(isEdit: Boolean) {
        findViewById<FlyBottomNavigation>(R.id.nav)?.let {
            // The navigation bar is hidden while the page is in edit mode and shown again when it
            // leaves it.
            it.visibility = if (isEdit) View.GONE else View.VISIBLE
        }
    }

    /**
     * Returns null until the pager has created and added the home page.
     */
    private fun homePage(): FragmentHome? =
        supportFragmentManager.fragments.filterIsInstance<FragmentHome>().firstOrNull { it.isAdded }

    fun updateFamily() {
        (homePage() ?: fragmentHome).refreshData()
    }

    override fun onBackPressed() {
        if (homePage()?.onBackPressed() == true) return
        // Two presses within 2000 ms exit: a press at 10000 then 11500 gives 1500 and exits. A
        // second press at 12500 gives 2500, so it shows the toast again and resets the stamp. The
        // exit path syncs equipment data, closes all activities and shuts down the Tuya SDK before
        // calling super.
        if (System.currentTimeMillis() - backStamp < 2000) {
            EquipDataManager.syncToCloud()
            BaseApplication.finishAllActivities()
            TuyaHomeSdk.onDestroy()
            super.onBackPressed()
        } else {
            backStamp = System.currentTimeMillis()
            UIUtils.showToast(this, "再按一次退出${getString(R.string.host_app_name)}")
        }
    }
}
