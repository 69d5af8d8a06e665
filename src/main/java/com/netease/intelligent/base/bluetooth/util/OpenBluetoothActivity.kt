/*
 * Callers start this with buildIntent and read its result code. onCreate settles at once when
 * there is no adapter or Bluetooth is already on; otherwise it opens the system enable dialog, and
 * onActivityResult turns that dialog's answer into the result.
 */
package com.netease.intelligent.base.bluetooth.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Asks the user to turn Bluetooth on and finishes with RESULT_OK once it is on (at once when it
 * already is), or RESULT_CANCELED when the user declines.
 */
class OpenBluetoothActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the enable request is already open, so it is not sent
        // twice; its answer still comes to onActivityResult.
        if (savedInstanceState != null) return
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        when {
            // A phone with no Bluetooth adapter can never turn it on, so the activity finishes as
            // canceled.
            adapter == null -> finishWith(RESULT_CANCELED)
            adapter.isEnabled -> finishWith(RESULT_OK)
            else -> @Suppress("DEPRECATION") startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Any answer other than OK, including backing out of the dialog, becomes RESULT_CANCELED;
        // other request codes leave the activity open.
        if (requestCode == REQUEST_ENABLE) finishWith(if (resultCode == RESULT_OK) RESULT_OK else RESULT_CANCELED)
    }

    private fun finishWith(result: Int) {
        setResult(result)
        finish()
    }

    companion object {
        private const val REQUEST_ENABLE = 1

        @JvmStatic
        fun buildIntent(context: Context) = Intent(context, OpenBluetoothActivity::class.java)
    }
}
