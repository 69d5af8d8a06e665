/*
 * Bluetooth bind guide page that, on first show, chooses the next button's label from the product
 * id argument. It also shows or hides a help link by a flag, and a tap on the link asks the
 * hosting BluetoothBindActivity to show its help.
 */
package com.netease.intelligent.kernel.bind.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.R

class BluetoothBindGuideFragment : BaseBindGuideFragment() {

    override fun layoutRes(): Int {
        return R.layout.kernel_fragment_bluetooth_bind_guide
    }

    private val mHelp: TextView by bindView(R.id.kernel_bind_guide_help)
    private val mBtnNext: Button by bindView(R.id.btn_next)

    private val mProductId by lazy {
        // Missing arguments or key give 0, which leads to the next-step label.
        arguments?.getInt("productId") ?: 0
    }
    private val mShowHelp by lazy {
        arguments?.getBoolean("showHelp", false) ?: false
    }

    override fun onFirstVisible() {
        super.onFirstVisible()

        // Product 26 gets the confirm label instead of the next-step label
        mBtnNext.setText(
            if (mProductId != 26) {
                R.string.kernel_bind_guide_button
            } else {
                R.string.kernel_bind_guide_confirm
            }
        )
        mHelp.visibility = if (mShowHelp) View.VISIBLE else View.GONE
        mHelp.setOnClickListener {
            // Taps do nothing when detached or hosted by any other activity.
            activity?.let {
                if (it is BluetoothBindActivity) {
                    it.showGuideHelp()
                }
            }
        }
    }
}
