/*
 * Builds the map of user fields sent back to the hybrid page. Each value comes from the given
 * profile, falling back to the signed-in account when the profile is null or lacks that value. The
 * id always comes from the account, and height, weight and targetWeight have no account fallback.
 */
package com.netease.intelligent.hybrid.base

import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.store.entry.UserProfile
import java.text.SimpleDateFormat
import java.util.Locale

interface UserBaseAdapter {

    fun createUserCallback(user: UserProfile?): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put("id", Auth.user.pid)
            put("userProfileId", user?.id)
            put("nickname", user?.name ?: Auth.user.nickname ?: "")
            put("avatar", user?.avatar ?: Auth.user.thumbnails ?: "")
            put("gender", user?.gender ?: Auth.user.sex)
            // The account birthday is used only when the profile is null or its birthday is null;
            // the date is formatted in the default time zone.
            put("birthday", (user?.birthday ?: Auth.user.birthday).let {
                // A birthday of 0 (account) or -1 (profile) is unset and sent as an empty string.
                if (it != 0L && it != -1L) SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(it) else ""
            })
            // height, weight and targetWeight are stored multiplied by 1000
            put("height", user?.height.let { if (it ?: -1 < 0) -1 else 1F * (it ?: -1) / 1000 })
            // Null or any negative value becomes the Int -1; otherwise the value is divided into a
            // Float, e.g. 72300 → 72.3.
            put("weight", user?.weight.let { if (it ?: -1 < 0) -1 else 1F * (it ?: -1) / 1000 })
            // Here only -1 or null counts as unset, e.g. 60500 → 60.5 and -1 → -1.
            put("targetWeight", user?.targetWeight.let { if (it ?: -1 != -1) 1F * (it ?: -1) / 1000 else -1 })
        }
    }

}
