/*
 * Picks a drawable for a room. The reserved IDs 0 and -1 get the whole-house and shared pictures,
 * and any other room is mapped by its icon index.
 */
@file:JvmName("RoomExtKt")

package com.netease.intelligent.host.util

import com.netease.intelligent.host.R
import com.netease.intelligent.kernel.store.entry.Room

fun Room.getImage() : Int {
    if (id == 0L) {
        return R.drawable.host_pic_allhouse
    }
    if (id == -1L) {
        return R.drawable.host_pic_share
    }
    // Icon 5 and any index outside 0 to 14 fall back to the whole-house picture; for example, icon
    // 5 returns host_pic_allhouse.
    return when(icon) {
        0 -> R.drawable.host_pic_livingroom
        1 -> R.drawable.host_pic_bedroom
        2 -> R.drawable.host_pic_childrenroom
        3 -> R.drawable.host_pic_boyroom
        4 -> R.drawable.host_pic_girlroom
        6 -> R.drawable.host_pic_study
        7 -> R.drawable.host_pic_avroom
        8 -> R.drawable.host_pic_diningroom
        9 -> R.drawable.host_pic_kitchen
        10 -> R.drawable.host_pic_showerroom
        11 -> R.drawable.host_pic_laundryroom
        12 -> R.drawable.host_pic_balcony
        13 -> R.drawable.host_pic_porch
        14 -> R.drawable.host_pic_stairs
        else  -> R.drawable.host_pic_allhouse
    }
}
