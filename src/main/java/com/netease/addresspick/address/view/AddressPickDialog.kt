package com.netease.addresspick.address.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import com.netease.addresspick.address.LocationUtil
import com.netease.addresspick.address.view.listener.OnClickListener

/**
 * The address picker in a bottom dialog. It opens on the given address; confirm hands back the picked
 * province, city and district with their codes from LocationUtil, and cancel just closes. The permission
 * and GPS callbacks run when the picker's "locate me" needs them.
 */
class AddressPickDialog(
    context: Context,
    private val address: Address,
    private val onConfirm: (Address) -> Unit,
    private val onCancel: () -> Unit,
    private val onOpenPermission: () -> Unit,
    private val onOpenGps: () -> Unit
) : Dialog(context) {

    data class KeyValue(val name: String? = null, val code: Long? = null)

    data class Address(val province: KeyValue? = null, val city: KeyValue? = null, val district: KeyValue? = null)

    val picker = AddressPicker(context)

    init {
        setContentView(picker)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        picker.restoreAddress(address.province?.name, address.city?.name, address.district?.name, "", false)
        picker.setOnClickListener(object : OnClickListener {
            override fun onCancelClick() {
                dismiss()
                onCancel()
            }

            override fun onConfirmClick(province: String?, city: String?, district: String?, town: String?) {
                dismiss()
                onConfirm(
                    Address(
                        KeyValue(province, LocationUtil.getProvinceCode(province)),
                        KeyValue(city, LocationUtil.getCityCode(province, city)),
                        KeyValue(district, LocationUtil.getDistrictCode(province, city, district))
                    )
                )
            }

            override fun onOpenGpsClick() = onOpenGps()

            override fun onOpenPermissionClick() = onOpenPermission()
        })
    }
}
