/*
 * Provides a red button row that unbinds a device after the user confirms. setEquip stores the
 * device and, if no text is set yet, labels the button with the product's name. A tap first loads
 * the confirmation texts from EquipPresenter and shows them in a FlyDialog. Confirming runs the
 * presenter's unbind for the device. On success it notifies the registered listener and, for
 * vender 1, calls TuyaManagerProxy cleanup. Loading, success and failure masks appear only when
 * the view's context is a BaseActivity.
 */
package com.netease.intelligent.kernel.widget

import android.content.Context
import android.util.AttributeSet
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.visibleinfolist.VisibleButtonItem
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.bind.util.TuyaManagerProxy
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VisibleUnbindItem : VisibleButtonItem {
    private var mEquip: Equip? = null
    private var mOnUnbindListener: ((Equip) -> Unit)? = null

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    fun setEquip(equip: Equip) {
        mEquip = equip

        // Text already set, for example from the layout, is kept; the product lookup runs on the
        // io scheduler and the label is set on the main thread.
        if (text.isNullOrBlank()) {
            ProductPresenter.getProductById(equip.productId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        text = resources.getString(R.string.kernel_widget_unbind_text, it.name)
                    }, L::exception)
        }
    }

    fun setOnUnbindListener(listener: (Equip) -> Unit) {
        mOnUnbindListener = listener
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        setTextColor(resources.getColor(R.color.error_2))

        // Gives the layout preview placeholder text, since no device exists at design time.
        if (isInEditMode) {
            if (text.isNullOrBlank())
                text = "解绑XXX"
        }

        setOnClickListener {
            mEquip?.let {
                unbind()
            }
        }
    }

    private fun unbind() {
        mEquip?.let { equip ->
            val context = context
            EquipPresenter.getUnbindAlertInfo(equip.id)
                .let {
                    // Other contexts get the bare stream with no loading mask.
                    if (context is BaseActivity)
                        it.showLoadingMask(context)
                    else
                        it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showAlertDialog(it!!)
                }, L::exception)
        }
    }

    private fun showAlertDialog(alertItem: FlyAlertItem) {
        mEquip?.let { equip ->
            val context = context
            FlyDialog.build(context)
                .setTitle(title = alertItem.alertTitle)
                .setMessage(message = alertItem.alertContent)
                .setPositiveButton(text = alertItem.okText) {
                    // The unbind runs on io, and results return to the main thread because the
                    // masks and the listener touch the UI.
                    var observable = EquipPresenter.get(equip.productId)
                        .unbind(equip)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                    // Success and failure masks are chained only for BaseActivity; errors are
                    // still logged through L::exception in every case.
                    if (context is BaseActivity) {
                        observable = observable.showLoadingMask(context)
                            .doOnError {
                                context.showAlertMask(R.string.kernel_widget_unbind_fail)
                            }
                            .doOnNext {
                                context.showSuccMask(R.string.kernel_widget_unbind_success)
                            }
                    }

                    observable.subscribe({
                        // The listener runs on each successful emission, before the
                        // vendor-specific cleanup.
                        mOnUnbindListener?.invoke(equip)

                        // 解绑成功
                        if (equip.vender == 1) {
                            // A null serial number is passed as an empty string.
                            TuyaManagerProxy.resetFactory(equip.sn.orEmpty())
                            // Shared-device removal happens only when bindType is non-null and
                            // equals 2; a null bindType skips it.
                            equip.bindType?.let {
                                if (it == 2)
                                    TuyaManagerProxy.removeSharedDevice(equip.sn.orEmpty())
                            }
                        }
                    }, L::exception)
                }
                .setNegativeButton(text = alertItem.cancelText)
                .show()
        }
    }
}
