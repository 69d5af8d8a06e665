/*
 * Callbacks for an address picker's cancel, confirm, open-GPS and open-permission actions.
 */
package com.netease.addresspick.address.view.listener;

public interface OnClickListener {
    void onCancelClick();

    void onConfirmClick(String provinceCode, String cityCode, String districtCode, String address);

    void onOpenGpsClick();

    void onOpenPermissionClick();
}
