/*
 * Text-only dialog that renders the mask, title, content, close control, selectable items and
 * buttons, with no image step.
 */
package code.solution.widget.dialog

class FlyPlainDialogActivity : FlyBaseDialogActivity() {
    public override fun getLayoutRes(): Int {
        return R.layout.dialog_activity_plain
    }

    override fun renderView() {
        super.renderView()
        handleMask()
        handleTitle()
        handleContent()
        handleClose()
        handleSelectedItem()
        handleButton()
    }

    override fun handleTitle() {
        super.handleTitle()
    }
}
