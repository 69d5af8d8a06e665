package com.netease.intelligent.base.widget.infolist

import android.content.DialogInterface

/**
 * 设值项-选择数据项对话框的按钮监听
 *
 * @property item 选择项目
 */
internal class SingleChoiceClickListener(private val item: SingleChoiceItem): DialogInterface.OnClickListener
{
    /**
     * Called when a button is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which The button that was clicked, i.e.,
     * [DialogInterface.BUTTON_POSITIVE] for the positive button
     * or [DialogInterface.BUTTON_NEGATIVE] for the negative button.
     */
    override fun onClick(dialog: DialogInterface, which: Int)
    {
        // Relies on click() having set item.mValueTextView before the dialog is shown. Any button
        // other than OK or Cancel is ignored.
        when (which)
        {
            // OK
            DialogInterface.BUTTON_POSITIVE ->
            {
                // 更新 Value 对应的文本
                item.renderValue(item.mValueTextView)
            }

            // Cancel
            DialogInterface.BUTTON_NEGATIVE ->
            {
                // Cancel leaves value and the text unchanged.
                dialog.cancel()
            }
        }
    }
}
