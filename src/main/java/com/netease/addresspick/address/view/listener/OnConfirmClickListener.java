/*
 * Callback that receives the chosen province, city and district codes with the address.
 */
package com.netease.addresspick.address.view.listener;

public interface OnConfirmClickListener {
    void onConfirmClick(String provinceCode, String cityCode,
                        String districtCode, String address);
}
