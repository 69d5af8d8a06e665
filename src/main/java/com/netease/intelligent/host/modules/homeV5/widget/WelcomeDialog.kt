/*
 * Shows a welcome dialog built from an inflated layout whose button dismisses it. onCreateDialog
 * builds the AlertDialog, then onStart, which runs once the dialog exists, restyles its window
 * background and width.
 */
package com.netease.intelligent.host.modules.homeV5.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.netease.intelligent.host.R

class WelcomeDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The activity is the context for inflation and the builder, so a detached fragment fails
        // here.
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")

        val root = LayoutInflater.from(activity).inflate(R.layout.host_dialog_welcome, null)
        // If the layout has no view with this id, the dialog still shows but has no dismiss
        // button.
        root.findViewById<Button>(R.id.btn)?.apply {
            setOnClickListener { dismiss() }
        }

        val builder = AlertDialog.Builder(activity).setView(root)

        val dialog = builder.create()

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Any missing piece skips the styling and leaves the default window.
        val activity = activity ?: return
        val dialog = dialog ?: return
        val window = dialog.window ?: return
        window.setBackgroundDrawableResource(R.drawable.host_welcome_bg)
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val lp = window.attributes
        // Dialog takes four fifths of the screen width
        lp.width = display.width * 4 / 5
        // Reassigning the attributes applies the width; a 1080-pixel display gives 1080 * 4 / 5 =
        // 864 pixels, with integer division dropping any fraction.
        window.attributes = lp
    }
}
