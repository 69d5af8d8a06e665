/*
 * Callback that receives a changed drag radio as a float.
 */
package com.netease.hearttouch.htrecycleview.bga;

public interface OnDragRadioChangedListener {
    void onDragRadioChanged(float radio);
}
