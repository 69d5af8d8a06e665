/*
 * Asks the user to turn Bluetooth on by starting OpenBluetoothActivity for a result through
 * BaseEntry, then reduces the activity's result code to RESULT_SUCCESS or RESULT_FAIL for the
 * caller.
 */
package com.netease.intelligent.base.bluetooth

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.bluetooth.util.OpenBluetoothActivity
import com.netease.intelligent.base.framework.BaseEntry

object BluetoothEntry: BaseEntry() {

    const val RESULT_SUCCESS = 0
    const val RESULT_FAIL = -1

    fun openBluetooth(activity: FragmentActivity, callback: (Int) -> Unit) {
        BaseEntry.startActivityForResult(activity, OpenBluetoothActivity::class.java, object : BaseEntry.Companion.ResultCallback {
            override fun onResult(resultCode: Int, data: Intent?) {
                // Only Activity.RESULT_OK maps to success; cancellation or any other code becomes
                // RESULT_FAIL.
                callback.invoke(if (resultCode == Activity.RESULT_OK) RESULT_SUCCESS else RESULT_FAIL)
            }
        })
    }

}
