/*
 * Kotlin UI extensions: an image source for a user's avatar and a debounced page-click listener
 * for BannerViewPager.
 */
@file:JvmName("ExtKt")

package com.netease.intelligent.host.util

import android.os.SystemClock
import android.view.View
import com.netease.intelligent.base.widget.NameDrawable
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.zhpan.bannerview.BannerViewPager

/**
 * Returns the avatar string or, when it is blank, a NameDrawable of the name, so the result type
 * is Any?.
 */
fun UserProfile.avatar() : Any? {
    return if (avatar.isBlank()) {
        NameDrawable(name)
    } else {
        avatar
    }
}

fun BannerViewPager<*>.pageClickWithDebounce( debounceTime : Long = 600 , action : (View , Int) ->Unit) {
    setOnPageClickListener (object : BannerViewPager.OnPageClickListener {

        private var lastClickTime : Long = 0

        override fun onPageClick(clickedView: View, position: Int) {
            // Drops clicks within debounceTime ms of the last handled one; with the default 600, a
            // click 400 ms later is ignored. The timestamp is taken after action returns, so the
            // window starts when the action finishes.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) {
                return
            }
            action.invoke(clickedView , position)
            lastClickTime = SystemClock.elapsedRealtime()
        }

    })
}
