/*
 * Wraps an AddressVO as an adapter item whose view type selects the address row holder.
 */
package com.netease.addresspick.address.view.viewholder.item;

import com.netease.hearttouch.htrecycleview.TAdapterItem;

public class AddressViewHolderItem implements TAdapterItem<AddressVO> {

    private AddressVO address;

    public AddressViewHolderItem(AddressVO address) {
        this.address = address;
    }

    @Override
    public int getId() {
        // The id follows AddressVO's hashCode, whatever that class defines it as.
        return address.hashCode();
    }

    @Override
    public AddressVO getDataModel() {
        return address;
    }

    @Override
    public int getViewType() {
        return AddressItemType.ITEM_TYPE_ADDRESS;
    }
}
