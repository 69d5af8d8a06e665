/*
 * Turns an intent into an open UserEditActivity. It first resolves a profile id: the id is taken
 * from the userProfileId extra, or a new family-type profile is created. When an equipId extra is
 * present, that new profile is also added to the equipment through EquipUserManager. The id and
 * the requested properties then go to UserEditActivity, and this activity finishes on success and
 * on error alike.
 */
package com.netease.intelligent.kernel.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.kernel.KernelUserApi
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Description: 添加新用户画像页
 *
 * A new family member's profile is stored (and made a user of the equipment when equipId is
 * given), then filled in on UserEditActivity. With a userProfileId (UserCompleteActivity's
 * intent) that profile is completed instead.
 */
class UserAddActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsed back with UserProperty.valueOf from the string list that buildIntent writes;
        // empty when that extra is missing.
        val properties = UserCompleteActivity.properties(intent)
        val equipId = intent.getStringExtra("equipId")
        // A given id skips creation. Otherwise the new profile's id is emitted only after the
        // equipment link succeeds, or right away when there is no equipId.
        val profile = intent.getStringExtra("userProfileId")?.let { Observable.just(it) }
            ?: UserPresenter.addUser(UserProfile().apply { userType = UserProfile.USER_TYPE_FAMILY })
                .flatMap { user ->
                    equipId?.let { EquipUserManager.add(it, user).handleItemResponse().map { user.id } }
                        ?: Observable.just(user.id)
                }
        // Results arrive on the main thread before the activity calls run.
        profile.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                startActivity(UserEditActivity.buildIntent(this, it, *properties))
                finish()
            }, {
                // On any failure the error is logged, and no edit page opens.
                L.exception(it)
                finish()
            })
    }

    companion object {

        /**
         * 启动该Activity的方式
         *
         * @param context  上下文
         * @param equipId  当前设备id，可不传
         * @param userProperties 待采集数据，依据具体需求进行传递
         */
        fun buildIntent(
            context: Context,
            equipId: String? = null,
            vararg userProperties: KernelUserApi.UserProperty
        ): Intent {
            return Intent(context, UserAddActivity::class.java).apply {
                equipId?.let {
                    putExtra("equipId", it)
                }
                // With no properties the extra is left out.
                if (userProperties.isNotEmpty()) {
                    putStringArrayListExtra("userProperties", ArrayList(userProperties.map {
                        it.toString()
                    }))
                }
            }
        }

    }
}
