/*
 * Shows the product name, the focused equipment's serial number with a copy button, and the
 * firmware version. On creation it inflates the layout, wires the copy action, then requests all
 * three values at once. Each source stores its value in a field as it arrives, and the view
 * refreshes on the main thread once all three have emitted.
 */
package com.netease.intelligent.massage.modules.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.TextUtil
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.config.MassageConfig
import com.netease.intelligent.massage.manager.MassageManager
import com.netease.intelligent.massage.manager.MassageWorker
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class SettingAboutActivity : BaseActivity() {
    
    companion object {
        fun buildIntent(context: Context): Intent = Intent(context, SettingAboutActivity::class.java)
    }
    
    private val mProductNameTI: VisibleTextItem by bindView(R.id.ti_product_name)
    private val mEquipSnTV: TextView by bindView(R.id.tv_equip_sn)
    private val mCopyTV: TextView by bindView(R.id.tv_copy)
    private val mFirmwareVersionTI: VisibleTextItem by bindView(R.id.ti_firmware_version)
    
    private var mProduct: Product? = null
    private var mEquip: Equip? = null
    private var mVersion: String? = null
    
    private val mWorker: MassageWorker by lazy {
        // Resolved on first access, which happens in init; if getWorker returns null, the !!
        // throws there and the activity fails to start.
        MassageManager.getWorker(this)!!
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.massage_activity_setting_about)
        init()
        getData()
    }
    
    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)
        // Only the firmware row's visibility depends on version support; the version is still
        // loaded and set either way.
        mFirmwareVersionTI.visibility = if (mWorker.isSupportVersion()) View.VISIBLE else View.GONE
        mCopyTV.setOnClickListener {
            // Until the equipment arrives, a tap does nothing; a null serial number is copied as
            // an empty string and still shows success.
            mEquip?.let { equip ->
                TextUtil.copy(this, equip.sn ?: "")
                showSuccMask(R.string.massage_setting_about_copy_success)
            }
        }
    }
    
    private fun getData() {
        val productFlowable = ProductPresenter.getProductById(MassageConfig.productId)
            .doOnNext {
                mProduct = it
            }
            .toFlowable(BackpressureStrategy.BUFFER)
        val equipFlowable = MassageManager.getFocusEquip()
            .doOnNext {
                mEquip = it
            }
        // loadVersion runs right here on the calling thread, because Flowable.just wraps an
        // already computed value, so subscribeOn(io) below does not move this call.
        val versionFlowable = MassageManager.loadVersion()
            .let { version ->
                Flowable.just(version ?: -1).map {
                    // A positive version n becomes "n.0", so 3 gives "3.0"; zero, a negative value
                    // or null (mapped to -1) shows the empty-version text.
                    if (it > 0) "${it}.0" else getString(R.string.massage_setting_about_firmware_version_empty)
                }
            }
            .doOnNext {
                mVersion = it
            }
        
        // Refresh the view once product, equipment and firmware version have all arrived
        Flowable.zip(productFlowable, equipFlowable, versionFlowable, Function3 { _, _, _ -> })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ updateView() }, { L.exception(it) })
    }
    
    /**
     * Reads the fields filled by the doOnNext steps, which zip guarantees have each run at least
     * once before this is called.
     */
    private fun updateView() {
        mProductNameTI.setText(mProduct?.name)
        mEquipSnTV.text = mEquip?.sn
        mFirmwareVersionTI.setText(mVersion)
    }
}
