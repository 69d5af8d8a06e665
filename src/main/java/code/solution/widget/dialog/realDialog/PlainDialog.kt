/*
 * Builds a text-only dialog from a FlyAlertItem using the plain layout, running BaseDialog's mask,
 * title, content, close, selected-item and button handlers in that order, with no image steps.
 */
package code.solution.widget.dialog.realDialog

import android.content.Context

import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.R

class PlainDialog : BaseDialog {
    constructor(alert: FlyAlertItem, context: Context) : this(alert, context, 0)
    constructor(alert: FlyAlertItem, context: Context, themeResId: Int) : super(alert, context, themeResId)

    override val layoutRes = R.layout.dialog_activity_plain

    override fun renderView() {
        handleMask()

        handleTitle()

        handleContent()

        handleClose()

        handleSelectedItem()

        handleButton()
    }
}
