/*
 * Collects a birth date and a height for a UserProfile as one step page behind IPage. The
 * constructor builds both entries and hands them to the InfoList once. done() checks the entered
 * values and copies them into the profile only when both pass. show() and hide() only toggle the
 * step's container and set its title.
 */
package com.netease.intelligent.scales.modules.user

import android.view.View
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.widget.infolist.DateItem
import com.netease.intelligent.base.widget.infolist.InfoItem
import com.netease.intelligent.base.widget.infolist.HeightItem
import com.netease.intelligent.base.widget.infolist.InfoList
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import java.util.Calendar

class Birth(
    var activity: BaseActivity,
    val userProfile: UserProfile
) : IPage {
    private val titleTV: TextView = activity.findViewById(R.id.user_add_birth_title)
    private val infolist: InfoList = activity.findViewById(R.id.user_add_birth_infolist)

    private val birth: DateItem
    private val height: HeightItem

    init {
        // The earliest selectable date is today minus USER_AGE_MAX years plus one day. For a
        // maximum of 80, someone born exactly 80 years ago today is excluded, but one day later is
        // allowed.
        val minDate = Calendar.getInstance().apply {
            add(Calendar.YEAR, -ScalesConfig.USER_AGE_MAX)
            add(Calendar.DAY_OF_MONTH, 1)
        }
        // The latest date is today minus USER_AGE_MIN years, so the picker cannot produce a
        // younger user.
        val maxDate = Calendar.getInstance().apply {
            add(Calendar.YEAR, -ScalesConfig.USER_AGE_MIN)
        }
        birth = DateItem(
            name = activity.getString(R.string.scales_user_add_birth_name),
            value = userProfile.birthday?.takeIf { it >= 0 },
            startDate = minDate,
            endDate = maxDate,
            icon = R.drawable.ic_birthday
        )
        val items: MutableList<InfoItem<*>> = mutableListOf(
            birth,
        )

        // Height follows the same rule: a negative stored height starts the item empty.
        height = HeightItem(
            name = activity.getString(R.string.scales_user_add_height_name),
            value = userProfile.height?.takeIf { it >= 0 },
            minHeight = ScalesConfig.USER_HEIGHT_MIN,
            maxHeight = ScalesConfig.USER_HEIGHT_MAX,
            icon = R.drawable.ic_height
        )

        items += height

        infolist.createItems(items)
    }

    override fun done(): Boolean {
        // An unset birthday becomes 0 here, so it never trips the future-date check and is caught
        // by the missing-value check below.
        return if ((birth.value ?: 0L) > System.currentTimeMillis()) {
            activity.showAlertMask(R.string.scales_user_add_birth_alert_max)
            false
        } else {
            if (birth.value == null || height.value == null) {
                activity.showAlertMask(R.string.scales_user_add_birth_alert)
                false
            } else {
                // The profile is changed only after both checks pass; a failed done() leaves it
                // untouched.
                userProfile.birthday = birth.value
                userProfile.height = height.value
                true
            }
        }
    }

    override fun show(userProfile: UserProfile) {
        // The title is formatted with the name from the profile passed in, not from the
        // constructor's profile.
        titleTV.text = activity.resources.getString(R.string.scales_user_add_birth_title, userProfile.name)
        activity.findViewById<View>(R.id.user_add_birth).visibility = View.VISIBLE
    }

    override fun hide() {
        activity.findViewById<View>(R.id.user_add_birth).visibility = View.GONE
    }
}
