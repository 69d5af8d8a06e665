/*
 * Base class for AlertDialogs that restyles the positive and negative buttons each time the dialog
 * is shown. The positive button gets brand_blue and the negative button gets txt_1, and both are
 * bold at the txt_title_4 size. Each constructor mirrors an AlertDialog constructor and registers
 * the same show listener, so the styling is the same whichever one a subclass calls. A subclass
 * that calls setOnShowListener replaces this listener and loses the styling.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.util.TypedValue

import androidx.appcompat.app.AlertDialog

import com.netease.intelligent.base.R

abstract class BaseAlertDialog : AlertDialog {
    constructor(context: Context) : super(context) {
        // Styling waits for the show listener because AlertDialog creates its buttons only when
        // the dialog is first shown.
        setOnShowListener {
            getButton(BUTTON_POSITIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.brand_blue))
                // getDimension already returns pixels, hence COMPLEX_UNIT_PX. The default sp unit
                // would scale the size a second time.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                // defaultFromStyle(BOLD) sets the default bold font, which replaces any font the
                // theme gave the button.
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            getButton(BUTTON_NEGATIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.txt_1))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * A themeResId of 0 makes AlertDialog use the context's default alert dialog theme.
     * CustomDatePickerDialog relies on this.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        setOnShowListener {
            getButton(BUTTON_POSITIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.brand_blue))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            getButton(BUTTON_NEGATIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.txt_1))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * cancelable and cancelListener go straight to AlertDialog. The button styling is the same as
     * in the other constructors.
     */
    constructor(
        context: Context, cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener) {
        setOnShowListener {
            getButton(BUTTON_POSITIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.brand_blue))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            getButton(BUTTON_NEGATIVE).apply {
                setTextColor(this@BaseAlertDialog.context.resources.getColor(R.color.txt_1))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this@BaseAlertDialog.context.resources.getDimension(R.dimen.txt_title_4)
                )
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }


}
