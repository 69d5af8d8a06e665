/*
 * Receives the target weight chosen in the weight picker and forwards it to the fragment's
 * setTargetWeight. When the target exceeds the current weight, the user must confirm first.
 */
package com.netease.intelligent.scales.modules.home

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.widget.dialog.WeightPickerDialog
import com.netease.intelligent.kernel.store.entry.EquipUser

class ShowTargetWeightDialogListener(
    private val fragment: HomeBindFragment,
    private val currentWeight: Int?,
    private val activity: BaseActivity,
    private val user: EquipUser
) : WeightPickerDialog.WeightPickerDialogListener {
    override fun onDateSet(targetWeight: Int) {
        // A null current weight skips the check. With current 60 and target 65, the dialog appears
        // and only its positive button applies the target; a target of 55 is applied at once.
        if (currentWeight != null && targetWeight > currentWeight) {
            FlyDialog.build(activity)
                .setMessage(message = "你设置的目标体重大于当前体重哦")
                .setPositiveButton(
                    text = "我想增重"
                ) {
                    fragment.setTargetWeight(user, currentWeight, targetWeight)
                }.setNegativeButton(text = "重新设置")
                .show()
        } else {
            fragment.setTargetWeight(user, currentWeight, targetWeight)
        }
    }
}
