/*
 * Callback invoked with the index of a newly selected page.
 */
package com.netease.addresspick.address.view.listener;

/**
 * 选中page时的回调接口
 */
public interface OnPageSelectedListener {
    void onPageSelect(int pageIndex);
}
