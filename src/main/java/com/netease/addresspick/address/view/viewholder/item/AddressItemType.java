/*
 * View-type key the adapter uses to pick the address row holder class.
 */
package com.netease.addresspick.address.view.viewholder.item;

public interface AddressItemType {

    int ITEM_TYPE_ADDRESS = 1;
}
