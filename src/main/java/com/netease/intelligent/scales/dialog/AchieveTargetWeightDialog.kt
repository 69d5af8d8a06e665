/*
 * Shows a dialog when the user reaches a target weight, saying how much weight was gained or lost
 * in the chosen unit and showing one of two illustrations. Pressing OK hides the OK button and the
 * close icon. After a short delay it draws the root view into a bitmap, passes the bitmap to the
 * close callback and then dismisses the dialog. The callback is set to null after that, so it is
 * not called again. The close icon only dismisses the dialog and never calls the callback.
 */
package com.netease.intelligent.scales.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.util.ComputeUtil
import kotlin.math.abs

class AchieveTargetWeightDialog(
    context: Context, currentWeight: Int, originalWeight: Int, weightUnit: WeightUnit, private var
    closeCallBack: OnCloseCallBack?
) : BaseDialog(context, R.style.DialogTheme) {

    init {
        setContentView(R.layout.dialog_realize_target_weight)
        setCancelable(true)
        val tvDesc = findViewById<TextView>(R.id.tv_desc)
        val btnOk = findViewById<Button>(R.id.btn_ok)
        // Equal weights fall into the "lost" wording. Example: current 72500 and original 70000
        // give a difference of 2500, which is passed to computeWeight as 2.5f.
        tvDesc.text = "你成功" + (if (currentWeight > originalWeight) "增重" else "减掉") + "了" + ComputeUtil.computeWeight(
            abs(currentWeight - originalWeight) / 1000f, weightUnit
        ) + weightUnit.toString() + "!，太棒啦!"
        val rootView: View? = findViewById<View>(R.id.root)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both controls are hidden before the capture so they do not appear in the bitmap
                // given to the callback.
                btnOk.visibility = View.INVISIBLE
                val closeSymbol =
                    findViewById<View>(R.id.scales_close)
                closeSymbol.visibility = View.INVISIBLE
                if (rootView != null) {
                    // The 60 ms delay gives the view a chance to redraw without the hidden
                    // controls before it is captured.
                    rootView.postDelayed(object : Runnable {
                        override fun run() {
                            val bitmap: Bitmap =
                                screenshotFromView(rootView)
                            if (closeCallBack != null) {
                                closeCallBack!!.onClose(bitmap)
                            }
                            dismiss()
                            closeCallBack = null
                        }
                    }, 60)
                } else {
                    // With no root view there is nothing to capture, so the callback receives
                    // null.
                    if (closeCallBack != null) {
                        closeCallBack!!.onClose(null)
                    }
                    dismiss()
                    closeCallBack = null
                }
            }
        })
        // A gain shows the man image, and a loss or equal weight shows the feather image.
        if (currentWeight > originalWeight) {
            findViewById<View>(R.id.reached_feather)?.visibility = View.GONE
            findViewById<View>(R.id.reached_man)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.reached_feather)?.visibility = View.VISIBLE
            findViewById<View>(R.id.reached_man)?.visibility = View.GONE
        }
        findViewById<View>(R.id.scales_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }

    /**
     * Uses the view's measured size, so the view must already have been laid out; a zero width or
     * height makes Bitmap.createBitmap throw.
     */
    @Throws(OutOfMemoryError::class)
    fun screenshotFromView(v: View): Bitmap {
        val screenshot = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(screenshot)
        v.draw(c)
        return screenshot
    }


    override fun dismiss() {
        super.dismiss()
        L.error("dismiss...........")
    }

    interface OnCloseCallBack {
        fun onClose(bitmap: Bitmap?)
    }

}
