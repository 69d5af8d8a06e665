package com.netease.addresspick.address.view.viewholder.item;

/**
 * One row of the picker's list: the place name and whether it is the one picked on its tab.
 */
public class AddressVO {
    private String address;
    private boolean checked;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
