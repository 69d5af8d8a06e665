/*
 * Shows a one-time alert dialog when a sweeper device reports fault code 507, picking the title
 * and content strings by the device's current work mode. setData stores the context and device
 * data, then calls updateView, which compares the new mode and fault code with the last pair it
 * recorded. It alerts only when either value changed, so repeated updates with the same state show
 * no second dialog. It then records the new pair for the next comparison.
 */
package com.netease.intelligent.sweeper.modules.util

import android.content.Context
import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.WorkModeEnum

class SpecialControlHelper {

    private var mSweeperDeviceData: SweeperDeviceData? = null
    /**
     * Assigned only in setData, which always runs before updateView, so reading it in updateView
     * is initialised.
     */
    private lateinit var mContext: Context
    /**
     * Starts at Loading, so the first non-null data whose mode is not Loading always passes the
     * change check.
     */
    private var mLastWorkModeEnum: WorkModeEnum? = WorkModeEnum.Loading
    private var mLastFaultCode = 0

    fun setData(context: Context, sweeperDeviceData: SweeperDeviceData?) {
        mContext = context
        this.mSweeperDeviceData = sweeperDeviceData
        updateView()
    }

    private fun updateView() {
        // Null data returns before the last mode and fault code are updated, so the next non-null
        // data is compared against the pair recorded before it.
        mSweeperDeviceData ?: return
        val sweeperDeviceData = mSweeperDeviceData!!
        var hasShow = false
        // Only alert when the work mode or fault code has changed since the last update
        if (mLastWorkModeEnum != sweeperDeviceData.workMode || mLastFaultCode != sweeperDeviceData.faultCode) {
            when {
                // 507: location reset error
                sweeperDeviceData.faultCode == 507 -> {
                    var errorText1: String? = null
                    var errorText2: String? = null
                    when (sweeperDeviceData.workMode) {
                        // Spot, zone and Auto_Free modes use the first title/content pair, and
                        // scheme modes use the scheme pair.
                        WorkModeEnum.Spot_Free, WorkModeEnum.Spot_Pause, WorkModeEnum.Spot_Cleaning, WorkModeEnum.Spot_Complete_Recharge, WorkModeEnum.Zone_Free, WorkModeEnum.Zone_Pause, WorkModeEnum.Zone_Cleaning, WorkModeEnum.Zone_Complete_Recharge, WorkModeEnum.Zone_Breakpoint, WorkModeEnum.Auto_Free -> {
                            hasShow = true
                            errorText1 = BaseApplication.getContext().getString(R.string.sweeper_reset_location_error_title1)
                            errorText2 = BaseApplication.getContext().getString(R.string.sweeper_reset_location_error_content1)
                        }
                        WorkModeEnum.Scheme_Free, WorkModeEnum.Scheme_Cleaning, WorkModeEnum.Scheme_Pause, WorkModeEnum.Scheme_Breakpoint, WorkModeEnum.Scheme_Complete_Recharge -> {
                            hasShow = true
                            errorText1 = BaseApplication.getContext().getString(R.string.sweeper_scheme_reset_location_error_title)
                            errorText2 = BaseApplication.getContext().getString(R.string.sweeper_scheme_reset_location_error_content)
                        }
                        else -> {
                        }
                    }
                    // Any other mode, including a null one, falls back to the second pair, so a
                    // 507 fault always shows some text.
                    if (!hasShow) {
                        errorText1 = BaseApplication.getContext().getString(R.string.sweeper_reset_location_error_title2)
                        errorText2 = BaseApplication.getContext().getString(R.string.sweeper_reset_location_error_content2)
                    }
                    val alertItem = FlyAlertItem()
                    alertItem.alertTitle = errorText1
                    alertItem.alertContent = errorText2
                    alertItem.okText = mContext.resources.getString(R.string.i_see)
                    // The handler is empty, so the OK button only dismisses the dialog.
                    alertItem.onOkHandler = {
                    }
                    FlyDialog.showCommonAlertDialog(alertItem, mContext)
                }
            }
        }
        // A null mode is recorded as well.
        mLastWorkModeEnum = sweeperDeviceData.workMode
        mLastFaultCode = sweeperDeviceData.faultCode
    }
}
