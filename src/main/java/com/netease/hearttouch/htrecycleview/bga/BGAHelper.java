/*
 * Tells whether a view id is the swipe item container or its left or right container, using only
 * equality with fixed resource ids.
 */
package com.netease.hearttouch.htrecycleview.bga;

import com.netease.hearttouch.htrecycleview.R;

public class BGAHelper {
    public static boolean isSwipeItemLayout(int viewId){
        return R.id.item_swipeitemlayout_container == viewId;
    }

    public static boolean isSwipeItemLayoutLeftView(int viewId){
        return R.id.swipeitemlayout_left_container == viewId;
    }

    public static boolean isSwipeItemLayoutRightView(int viewId){
        return R.id.swipeitemlayout_right_container == viewId;
    }
}
