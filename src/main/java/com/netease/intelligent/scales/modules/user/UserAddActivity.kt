/*
 * Runs a wizard that creates a user profile, or fills in the missing fields of an existing one,
 * one page at a time; every page writes into mSaveUserProfile. The menu item calls next(), which
 * moves on only when the current page's done() passes, and finish() is rerouted to step back a
 * page. After the last page, preSave() checks whether a main user exists, then save() adds or
 * updates the profile and ends in handleOk() or handleError().
 */
package com.netease.intelligent.scales.modules.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ListResponse
import com.netease.intelligent.base.model.ResponseWrapper
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MyObserver
import com.netease.intelligent.kernel.presenter.EquipUserPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.user.event.UserAddEvent

import org.greenrobot.eventbus.EventBus

import kotlin.properties.Delegates

class UserAddActivity : BaseActivity() {

    /**
     * Blocks a second save while one is running. Only handleError clears it, since handleOk closes
     * the screen.
     */
    private var saveIng = false
    private val pages:ArrayList<IPage> = ArrayList()
    private var curPage:Int = 0
    private var nickname:NickName by Delegates.notNull()
    private var sex:Sex by Delegates.notNull()
    private var birth:Birth by Delegates.notNull()
    private val mUserProfile by lazy {
        intent.getParcelableExtra<UserProfile>("userProfile")
    }
    private val mEquipId by lazy {
        intent.getStringExtra("equipId")
    }
    private lateinit var mSaveUserProfile: UserProfile
    /**
     * onPrepareOptionsMenu reads these to set the menu item's title and enabled state. They take
     * effect only after invalidateOptionsMenu() is called.
     */
    private var mNextTitle = ""
    private var mIsNextEnable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_add)
        mSaveUserProfile = mUserProfile ?: UserProfile()
        nickname = NickName(this, mSaveUserProfile)
        sex = Sex(this, mSaveUserProfile)
        birth = Birth(this, mSaveUserProfile)
        // A new user gets all three pages, while an existing profile gets only the pages for its
        // missing fields. If no field is missing, the list is empty and next() does nothing.
        if (mUserProfile == null) {
            pages.addAll(listOf(nickname, sex, birth))
        } else {
            mUserProfile!!.let {
                if (!it.nameComplete()) {
                    pages.add(nickname)
                }
                if (!it.genderComplete()) {
                    pages.add(sex)
                }
                if (!it.birthdayComplete() || !it.heightComplete()) {
                    pages.add(birth)
                }
            }
        }
        renderCurrentPage()
        // Hiding all three also hides the sections of pages left out of the list, which
        // renderCurrentPage never touches.
        nickname.hide()
        sex.hide()
        birth.hide()
        pages.firstOrNull()?.show(mSaveUserProfile)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.scales_user_add,menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_next)?.let {
            it.isEnabled = mIsNextEnable
            it.title = mNextTitle
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_next -> {
                next()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any call to finish() steps back a page instead. Only super.finish() closes the screen, and
     * that happens once the first page is reached.
     */
    override fun finish() {
        prev()
    }

    private fun next() {
        // A page whose done() returns false keeps the wizard where it is. On the last page, a true
        // result starts saving instead of advancing.
        if (pages.getOrNull(curPage)?.done() == true) {
            // 最后一步
            if (curPage == pages.size -1) {
                preSave()
            } else {
                curPage += 1
                renderCurrentPage()
            }
        }
    }

    private fun prev(){
        if (curPage == 0) {
            super.finish()
        } else {
            curPage -= 1
            renderCurrentPage()
        }
    }

    private fun preSave() {
        if (saveIng) {
            return
        }
        saveIng = true
        mIsNextEnable = false
        invalidateOptionsMenu()
        showLoadingMask()
        // A negative createTime marks a profile that was never saved, so it is stamped only once.
        // updateTime is refreshed on every save.
        val now = System.currentTimeMillis()
        if (mSaveUserProfile.createTime < 0) {
            mSaveUserProfile.createTime = now
        }
        mSaveUserProfile.updateTime = now
        // 是否是首个用户
        UserManager.getByUserType(UserProfile.USER_TYPE_MAIN)
                .subscribe(object : MyObserver<ResponseWrapper<ListResponse<UserProfile>>>(this) {
                    override fun onNext(t: ResponseWrapper<ListResponse<UserProfile>>) {
                        // A failed response or a missing list aborts the save with the generic
                        // network error text, because handleError receives null.
                        if (!t.isOk() || t.result?.list == null) {
                            handleError(null)
                            return
                        }
                        if (t.result?.list?.size ?: 0 == 0) {
                            // 首个设置成主账户
                            mSaveUserProfile.userType = UserProfile.USER_TYPE_MAIN
                        }
                        save(mSaveUserProfile)
                    }

                    override fun onError(e: Throwable) {
                        handleError(e)
                    }
                })
    }

    /**
     * A new user with an equipId is attached to that equipment, and a new user without one is
     * added through UserPresenter. An existing profile is updated.
     */
    private fun save(user:UserProfile) {
        if (mUserProfile == null) {
            mEquipId?.let {
                EquipUserPresenter.addEmptyUser(it,user)
                        .subscribe(object : MyObserver<EquipUser>(this) {
                            override fun onNext(t: EquipUser) {
                                handleOk()
                            }

                            override fun onError(e: Throwable) {
                                handleError(e)
                            }
                        })
            } ?: {
                UserPresenter.addUser(user)
                        .subscribe(object: MyObserver<UserProfile>(this) {
                            override fun onNext(t: UserProfile) {
                                // A new main user is also attached to every equipment returned by
                                // EquipManager.getSync(). Those calls are subscribed without an
                                // observer, and handleOk runs without waiting for them.
                                if (user.userType == UserProfile.USER_TYPE_MAIN) {
                                    val equipArr = EquipManager.getSync()
                                    equipArr.forEach {
                                        EquipUserPresenter.addEmptyUser(it.id,user).subscribe()
                                    }
                                }
                                handleOk()
                            }

                            override fun onError(e: Throwable) {
                                handleError(e)
                            }
                        })
            }()
        } else {
            UserPresenter.updateUser(user)
                    .subscribe(object: MyObserver<UserProfile>(this) {
                        override fun onNext(t: UserProfile) {
                            handleOk()
                        }

                        override fun onError(e: Throwable) {
                            handleError(e)
                        }
                    })
        }
    }

    /**
     * Closes through super.finish(), so the screen exits from any page instead of stepping back,
     * and then posts UserAddEvent.
     */
    internal fun handleOk() {
        hideLoadingMask()
        showSuccMask(getString(R.string.scales_user_add_succ))
        super.finish()
        EventBus.getDefault().post(UserAddEvent())
    }

    /**
     * Undoes the state set by preSave so the save can be retried. The alert falls back to the
     * network error string when there is no message.
     */
    internal fun handleError(e: Throwable?) {
        saveIng = false
        mIsNextEnable = true
        invalidateOptionsMenu()
        hideLoadingMask()
        e?.let { L.exception(it) }
        showAlertMask(e?.message ?: getString(R.string.network_error))
    }

    /**
     * With three pages and curPage 2 the title is Save; on any earlier page it is the next-step
     * text. Each page is then shown or hidden according to its index.
     */
    private fun renderCurrentPage() {
        mNextTitle = if (curPage == pages.size - 1) {
            getString(R.string.save)
        } else {
             getString(R.string.scales_user_add_next_step)
        }
        invalidateOptionsMenu()
        pages.forEachIndexed { index, iPage ->
            if (index == curPage) {
                iPage.show(mSaveUserProfile)
            } else {
                iPage.hide()
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    companion object {
        /**
         * Passing a null userProfile selects add mode. The extra keys must match the ones that
         * mUserProfile and mEquipId read lazily.
         */
        fun buildIntent(context: Context,userProfile: UserProfile?,equipId:String?): Intent {
            val intent = Intent(context,UserAddActivity::class.java)
            intent.putExtra("userProfile",userProfile)
            intent.putExtra("equipId",equipId)
            return intent
        }
    }
}
