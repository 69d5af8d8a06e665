/*
 * Drives the gender step of the multi-step user form. It binds two tappable wrappers from the host
 * activity's layout, keeps at most one of them highlighted, and holds the choice in a local field.
 * The choice reaches the shared profile only when done() is called, so the navigation code must
 * call done() before it advances. show() and hide() toggle the visibility of the whole section.
 */
package com.netease.intelligent.scales.modules.user

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R

class Sex(var activity: BaseActivity,val userProfile: UserProfile):IPage {
    private val titleTV = activity.findViewById<TextView>(R.id.user_add_sex_title)
    private val boyWrapper = activity.findViewById<LinearLayout>(R.id.user_add_sex_boy_wrapper)
    private val girlWrapper = activity.findViewById<LinearLayout>(R.id.user_add_sex_girl_wrapper)
    /**
     * Null means nothing is chosen. Every new instance starts unselected, even if the profile
     * already holds a gender, because init calls resetSelectStatus.
     */
    private var gender:Int? = null

    init {
        resetSelectStatus()
        boyWrapper.setOnClickListener {
            selectBoy()
        }
        girlWrapper.setOnClickListener {
            selectGirl()
        }
    }

    /**
     * 清空选中状态
     */
    private fun resetSelectStatus() {
        boyWrapper.alpha = 0.3f
        girlWrapper.alpha = 0.3f
        boyWrapper.findViewById<View>(R.id.user_add_sex_boy_selected).visibility = View.GONE
        girlWrapper.findViewById<View>(R.id.user_add_sex_girl_selected).visibility = View.GONE
        gender =null
    }

    /**
     * 选中男
     */
    private fun selectBoy() {
        resetSelectStatus()
        boyWrapper.alpha = 1.0f
        boyWrapper.findViewById<View>(R.id.user_add_sex_boy_selected).visibility = View.VISIBLE
        gender = UserProfile.GENDER_BOY
    }

    /**
     * 选中女
     */
    private fun selectGirl() {
        resetSelectStatus()
        girlWrapper.alpha = 1.0f
        girlWrapper.findViewById<View>(R.id.user_add_sex_girl_selected).visibility = View.VISIBLE
        gender = UserProfile.GENDER_GIRL
    }

    /**
     * If no gender was tapped, this shows an alert and returns false, which keeps the caller on
     * this step. Otherwise it copies the choice into the shared profile.
     */
    override fun done():Boolean {
        val savegender = gender
        return if (savegender!= null) {
            userProfile.gender = savegender
            true
        } else {
            activity.showAlertMask(R.string.scales_user_add_sex_alert)
            false
        }
    }

    override fun show(userProfile: UserProfile) {
        titleTV.text = activity.resources.getString(R.string.scales_user_add_sex_title,userProfile.name)
        val layout = activity.findViewById<View>(R.id.user_add_sex)
        layout.visibility = View.VISIBLE
    }

    override fun hide() {
        val layout = activity.findViewById<View>(R.id.user_add_sex)
        layout.visibility = View.GONE
    }
}
