/*
 * Shows a dialog asking the user to turn on GPS. Confirming hands the given callback to
 * OpenGpsSettingsAction, which opens the settings; cancel only closes the dialog.
 */
package com.netease.intelligent.kernel.bind.ui

import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.kernel.R

class OpenGpsDialogAction(internal val activity: WifiBindActivity) : (() -> Unit) -> Unit {
    /**
     * The callback is never run here; it is only passed along when the positive button is pressed.
     */
    override fun invoke(it: () -> Unit) {
        FlyDialog.build(activity)
            .setTitle(R.string.kernel_bind_open_gps_title)
            .setMessage(R.string.kernel_bind_open_gps_message)
            .setPositiveButton(R.string.kernel_bind_open_gps_position) { dialogActivity ->
                OpenGpsSettingsAction(this@OpenGpsDialogAction, it).invoke(dialogActivity)
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }
}
